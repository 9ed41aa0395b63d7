package com.pridalio.android.gamebase.auth.withdrawal;

import com.pridalio.android.gamebase.base.GamebaseException;

    /**
     * Implementations report the withdrawal result only through the OnWithdraw callback given to
     * withdraw, not by return value.
     */
    public interface Withdrawable {
        /**
         * Handler invoked when withdraw is completed.
         */
        public interface OnWithdraw {

            /**
             * Called when succeeded to withdraw
             */
            void onSuccess();

            /**
             * Called when failed to withdraw
             * @param error GamebaseException object includes withdraw failure reason
             */
            void onFail(GamebaseException error);
        }

        /**
         * Requests withdraw to WebSocket server.
         *
         * @param userId user id
         * @param accessToken access token
         * @param callback callback object for withdraw result
         */

        void withdraw(String userId, String accessToken,  OnWithdraw callback);
    }
