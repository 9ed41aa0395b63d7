/*
 * Turns a list of ButtonInfo into notification actions, one broadcast PendingIntent per button,
 * each built through ActionIntent. Every intent carries the notification id, the channel and the
 * shared broadcast parameters. Reply buttons also get a RemoteInput whose result key is passed
 * along as REPLY_INPUT_ID, so ReplyActionHandler can read the typed text back.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ButtonActionFactory {
    /**
     * 액션에 사용될 버튼들
     */
    private List<ButtonInfo> buttons;

    public ButtonActionFactory(List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * {@link NotificationCompat.Action}를 생성합니다.
     * @param context {@link Context} 객체
     * @param notificationId 노티피케이션 아이디
     * @param channel 채널 이름
     * @param broadcastParameters broadcast에 전달할 파라미터
     * @return 생성된 액션 목록
     */
    public final Collection<NotificationCompat.Action> createActions(Context context, int notificationId, String channel, Map<String, String> broadcastParameters) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        // Each button gets its own builder, so a parameter put for one button never leaks into the
        // next.
        for (ButtonInfo button : buttons) {
            ActionIntent.Builder actionIntentBuilder = ActionIntent.createBuilder(context, broadcastParameters)
                .setButtonType(button.getButtonType())
                .setNotificationId(notificationId)
                .setChannel(channel);

            if (button.getButtonType() == ButtonInfo.ButtonType.REPLY) {
                // Below API 24 (N) a reply button adds no action at all, so the returned list can
                // be shorter than the button list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String key = UUID.randomUUID().toString();
                    actionIntentBuilder.putParameter(ActionParameterKey.REPLY_INPUT_ID, key);
                    RemoteInput remoteInput = new RemoteInput.Builder(key).setLabel(button.getReplyHint()).build();

                    // The reply intent must be mutable because the system writes the RemoteInput
                    // results into it when it fires. Request code 0 is shared by all buttons; the
                    // uuid data set in ActionIntent keeps their PendingIntents apart.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            context, 0, actionIntentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    actions.add(
                            new NotificationCompat.Action.Builder(0, button.getName(), pendingIntent)
                                    .addRemoteInput(remoteInput)
                                    .setAllowGeneratedReplies(true)
                                    .build()
                    );
                }
            } else {
                // Only OPEN_URL adds a parameter, the link that UrlActionHandler reads later;
                // other types send only the fixed extras.
                switch (button.getButtonType()) {
                    case OPEN_URL:
                        actionIntentBuilder.putParameter(ActionParameterKey.URL, button.getLink());
                        break;
                }

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, actionIntentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                actions.add(new NotificationCompat.Action(0, button.getName(), pendingIntent));
            }
        }

        return actions;
    }
}
