/*
 * Builds and parses the broadcast intents behind rich notification buttons. createBuilder starts
 * an intent aimed at NotificationActionReceiver that carries the caller's extras. The Builder
 * collects button type, notification id, channel and typed parameters, and build() writes them all
 * as extras on a copy. fromIntent reverses this on receipt: it checks the three fixed extras and
 * reads back each ActionParameterKey present. Both sides therefore must agree on the ExtraKeys
 * strings and on ActionParameterKey.toString() as extra names.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import static lombok.AccessLevel.PACKAGE;

public final class ActionIntent extends Intent {
    /**
     * 전달되는 데이터의 키
     */
    static final class ExtraKeys {
        static final String EXTRA_BUTTON_TYPE = "toast.push.richmessage.button.type";
        static final String EXTRA_NOTIFICATION_ID = "toast.push.richmessage.notification.id";
        static final String EXTRA_NOTIFICATION_CHANNEL = "toast.push.richmessage.notification.channel";
    }

    /**
     * {@link ActionIntent} 빌더
     */
    @Accessors(chain = true)
    public static final class Builder {
        /**
         * Base intent from createBuilder; the built ActionIntent copies it through the Intent copy
         * constructor rather than wrapping it.
         */
        Intent intent;
        @Setter
        ButtonInfo.ButtonType buttonType;
        @Setter
        int notificationId;
        @Setter
        String channel;
        /**
         * EnumMap keeps parameters in the enum's declared order; putting the same key twice keeps
         * only the later value.
         */
        EnumMap<ActionParameterKey, String> parameters;

        private Builder(Intent intent) {
            this.intent = intent;
            parameters = new EnumMap<>(ActionParameterKey.class);
        }

        public final Builder putParameter(ActionParameterKey key, String value) {
            parameters.put(key, value);
            return this;
        }

        public final ActionIntent build() {
            return new ActionIntent(this);
        }
    }

    /**
     * Accessors for {@link ActionIntent} Fields
     */
    @Getter(value = PACKAGE)
    int notificationId;
    @Getter(value = PACKAGE) String notificationChannel;
    @Getter(value = PACKAGE) ButtonInfo.ButtonType buttonType;
    @Getter(value = PACKAGE) private Intent intent;
    private EnumMap<ActionParameterKey, String> parameters;

    /**
     * The type must be non-null because its toString() becomes the button-type extra; Builder
     * gives buttonType no default, so setButtonType must be called before build().
     */
    private ActionIntent(Intent intent, ButtonInfo.ButtonType type, int notificationId, String channel, EnumMap<ActionParameterKey, String> parameters) {
        super(intent);
        putExtra(ExtraKeys.EXTRA_BUTTON_TYPE, type.toString());
        putExtra(ExtraKeys.EXTRA_NOTIFICATION_ID, notificationId);
        putExtra(ExtraKeys.EXTRA_NOTIFICATION_CHANNEL, channel);
        // A random uuid in the data makes every instance differ under Intent.filterEquals, so
        // PendingIntents for different buttons that share a request code are neither merged nor
        // overwritten by FLAG_UPDATE_CURRENT.
        setData(new Uri.Builder().scheme("notification").authority("action").appendQueryParameter("uuid", UUID.randomUUID().toString()).build());
        // Each parameter is also stored as a string extra named by its key's toString(), which is
        // the name fromIntent looks up.
        for (Map.Entry<ActionParameterKey, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        this.intent = intent;
        this.buttonType = type;
        this.notificationId = notificationId;
        this.notificationChannel = channel;
        this.parameters = parameters;
    }

    private ActionIntent(Builder builder) {
        this(builder.intent, builder.buttonType, builder.notificationId, builder.channel, builder.parameters);
    }

    /**
     * This is the only way to get a Builder; the map entries become plain string extras that the
     * constructor's copy carries along.
     */
    public static Builder createBuilder(Context context, Map<String, String> parameters) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return new ActionIntent.Builder(intent);
    }

    /**
     * Returns null when any fixed extra is missing, when the type resolves to UNKNOWN or when the
     * id is negative; the do/while(false) lets each check break straight to that null return.
     */
    public static ActionIntent fromIntent(Intent intent) {
        ActionIntent actionIntent = null;

        do {
            if (!intent.hasExtra(ExtraKeys.EXTRA_BUTTON_TYPE)
                    || !intent.hasExtra(ExtraKeys.EXTRA_NOTIFICATION_ID)
                    || !intent.hasExtra(ExtraKeys.EXTRA_NOTIFICATION_CHANNEL)) {
                break;
            }

            ButtonInfo.ButtonType type = ButtonInfo.ButtonType.fromString(intent.getStringExtra(ExtraKeys.EXTRA_BUTTON_TYPE));
            if (type == ButtonInfo.ButtonType.UNKNOWN) {
                break;
            }

            // The -1 default applies only when no int is stored under the key, so that case fails
            // the negative check; an id of 0 is accepted.
            int id = intent.getIntExtra(ExtraKeys.EXTRA_NOTIFICATION_ID, -1);
            if (id < 0) {
                break;
            }

            String channel = intent.getStringExtra(ExtraKeys.EXTRA_NOTIFICATION_CHANNEL);
            EnumMap<ActionParameterKey, String> params = new EnumMap<>(ActionParameterKey.class);
            for (ActionParameterKey key : ActionParameterKey.values()) {
                if(intent.hasExtra(key.toString())) {
                    params.put(key, intent.getStringExtra(key.toString()));
                }
            }

            // Rebuilding through the constructor re-puts the same extras and gives the result a
            // fresh uuid data URI.
            actionIntent = new ActionIntent(intent, type, id, channel, params);
        } while (false);

        return actionIntent;
    }

    private static Builder builderFrom(Intent intent) {
        return new Builder(intent);
    }

    /**
     * Returns null when the key was never put.
     */
    public final String getParameter(ActionParameterKey key) {
        return parameters.get(key);
    }
}
