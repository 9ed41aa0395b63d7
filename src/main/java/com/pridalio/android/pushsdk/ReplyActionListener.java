/*
 * Defines a callback for a reply result and the holder that carries that result to it. A
 * ReplyActionResult bundles the intent, the text the user typed, the notification id and channel,
 * and string extras. It is then handed to onReceive together with a Context. The holder has only
 * getters, so its values are fixed once the constructor accepts them.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public interface ReplyActionListener {
    void onReceive(Context context, ReplyActionResult replyActionResult);

    class ReplyActionResult {
        private Intent intent;
        private Map<String, String> extras;
        private CharSequence userInput;
        private int notificationId;
        private String notificationChannel;

        /**
         * Checks intent, then userInput, then extras, and throws NullPointerException for the
         * first null one, so if both intent and extras are null only the intent message is
         * reported; notificationChannel may be null and notificationId is kept as given.
         */
        public ReplyActionResult(Intent intent, CharSequence userInput, int notificationId, String notificationChannel, Map<String, String> extras) {
            if(intent == null) {
                throw new NullPointerException("intent is marked @NonNull but is null");
            } else if(userInput == null) {
                throw new NullPointerException("userInput is marked @NonNull but is null");
            } else if(extras == null) {
                throw new NullPointerException("extras is marked @NonNull but is null");
            } else {
                this.intent = intent;
                this.userInput = userInput;
                this.notificationId = notificationId;
                this.notificationChannel = notificationChannel;
                this.extras = extras;
            }
        }

        /**
         * Returns the same map object passed to the constructor, so changes made through it are
         * seen by everyone holding this result.
         */
        public Map<String, String> getExtras() {
            return this.extras;
        }

        public Intent getIntent() {
            return this.intent;
        }

        public String getNotificationChannel() {
            return this.notificationChannel;
        }

        public int getNotificationId() {
            return this.notificationId;
        }

        public CharSequence getUserInput() {
            return this.userInput;
        }
    }
}
