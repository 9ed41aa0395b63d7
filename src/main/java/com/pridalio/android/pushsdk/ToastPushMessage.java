package com.pridalio.android.pushsdk;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessageFactory;
import com.pridalio.android.pushsdk.util.HtmlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 서버로부터 전송된 푸시 메시지를 나타냅니다. 푸시 메시지의 제목, 본문, {@link RichMessage} 객체, 확장 데이터
 * 정보를 갖습니다.
 */
public class ToastPushMessage {
    private CharSequence title;
    private CharSequence body;
    private RichMessage richMessage;
    private Map<String, String> extras;

    /**
     * {@link ToastPushMessage} 인스턴스를 생성합니다.
     *
     * @param title       푸시 메시지의 제목
     * @param body        푸시 메시지의 내용
     * @param richMessage {@link RichMessage} 객체
     * @param extras      확장 데이터 정보
     */
    private ToastPushMessage(String title, String body, RichMessage richMessage, Map<String, String> extras) {
        // Title and body are kept as the CharSequence HtmlUtils returns, not as the raw strings
        // passed in.
        this.title = HtmlUtils.toHtmlText(title);
        this.body = HtmlUtils.toHtmlText(body);
        this.richMessage = richMessage;
        this.extras = extras;
    }

    /**
     * {@link Bundle}을 이용하여 {@link ToastPushMessage} 객체를 생성합니다.
     *
     * @param bundle Intent에 전달된 확장 정보
     * @return {@link ToastPushMessage} 객체
     */
    public static ToastPushMessage fromBundle(Bundle bundle) {
        String title = bundle.getString("title");
        String body = bundle.getString("body");
        // Both title and body are required; a bundle carrying only data keys yields null rather
        // than a message.
        if (title == null || body == null) {
            return null;
        }
        Map<String, String> extras = new HashMap<>();
        // Every entry, title and body included, is copied into extras as its toString() form; null
        // values are dropped, so extras never holds a null value.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null) {
                extras.put(key, value.toString());
            }
        }
        return new ToastPushMessage(title, body, RichMessageFactory.fromBundle(bundle), extras);
    }

    /**
     * {@link RemoteMessage} 객체로부터 {@link ToastPushMessage} 객체를 생성합니다.
     *
     * @param remoteMessage {@link RemoteMessage} 객체
     * @return {@link ToastPushMessage} 객체
     */
    public static ToastPushMessage fromRemoteMessage(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message with no notification block, or one missing its title or body,
        // returns null.
        if (notification == null || notification.getTitle() == null || notification.getBody() == null) {
            return null;
        }
        // The same data map serves as extras and as the source for the rich message.
        Map<String, String> extras = remoteMessage.getData();
        if (extras == null) {
            extras = new HashMap<>();
        }
        return new ToastPushMessage(notification.getTitle(), notification.getBody(),
                RichMessageFactory.fromMap(extras), extras);
    }

    /**
     * {@link XGPushTextMessage} 객체로부터 {@link ToastPushMessage} 객체를 생성합니다.
     *
     * @param textMessage {@link XGPushTextMessage} 객체
     * @return {@link ToastPushMessage} 객체
     */
    public static ToastPushMessage fromXGPushTextMessage(XGPushTextMessage textMessage) {
        // Unlike the other factories, this one never returns null and applies no null check to
        // title or content.
        String customContentJson = textMessage.getCustomContent();
        Map<String, String> extras = new HashMap<>();
        // If the custom content is not valid JSON, the exception is swallowed and the message is
        // built with empty extras.
        if (customContentJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(customContentJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    if (value != null) {
                        extras.put(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                // ignore it.
            }
        }
        // The rich message is still attempted from the raw string even when the JSON parse above
        // failed.
        RichMessage richMessage = customContentJson != null ? RichMessageFactory.fromJsonString(customContentJson) : null;
        return new ToastPushMessage(textMessage.getTitle(), textMessage.getContent(), richMessage, extras);
    }

    /**
     * 푸시 메시지의 제목을 반환합니다.
     *
     * @return 푸시 메시지의 제목을 반환합니다.
     */
    public CharSequence getTitle() {
        return this.title;
    }

    /**
     * 푸시 메시지의 본문을 반환합니다.
     *
     * @return 푸시 메시지의 본문을 반환합니다.
     */
    public CharSequence getBody() {
        return this.body;
    }

    /**
     * {@link RichMessage} 객체를 반환합니다.
     * {@link ToastPushMessage#hasRichMessage()}가 {@code false}를 반환하는 경우, 존재하지
     * 않습니다.
     *
     * @return {@link RichMessage} 객체를 반환합니다.
     */
    public RichMessage getRichMessage() {
        return this.richMessage;
    }

    /**
     * 메시지 전송 시 지정한 key, value 값의 객체를 반환합니다.
     *
     * @return 메시지 전송 시 지정한 key, value 값의 객체를 반환합니다.
     */
    public Map<String, String> getExtras() {
        return this.extras;
    }

    /**
     * {@link RichMessage} 객체를 갖는 지의 여부
     *
     * @return {@link RichMessage} 객체를 갖는 지의 여부
     */
    public boolean hasRichMessage() {
        return this.richMessage != null;
    }

    /**
     * {@link ToastPushMessage} 내용 출력용
     */
    @Override
    public String toString() {
        return "ToastPushMessage(title=" + this.getTitle() + ", body=" + this.getBody() +
                ", richMessage=" + this.getRichMessage() + ", extras=" + this.getExtras() + ")";
    }
}
