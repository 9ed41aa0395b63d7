/*
 * Runs token registration and token queries through one shared instance that lets only one request
 * be in flight at a time. Both query and register accept a call only in the Initial or Finished
 * state; otherwise they return ERROR_ALREADY_IN_PROGRESS at once. An accepted call marks the
 * state, gets a token from the push provider (query first tries a stored token), then passes that
 * token to PushTokenApi. Each caller callback is wrapped so the state returns to Finished before
 * the result is forwarded, and a start error from the provider resets it at once.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;

import com.pridalio.android.pushsdk.internal.ActivityTracker;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.internal.audit.AuditReporter;
import com.pridalio.android.pushsdk.internal.audit.SystemNotificationRegisterLog;
import com.pridalio.android.pushsdk.api.PushTokenApi;
import com.pridalio.android.pushsdk.api.ServerUrls;
import com.pridalio.android.pushsdk.analytics.ResendStorage;
import com.pridalio.android.pushsdk.provider.ProviderFactory;
import com.pridalio.android.pushsdk.provider.RegistrationProvider;
import com.pridalio.android.pushsdk.util.StringUtils;

import java.util.Map;

final class PushService {
    /**
     * Read and written by both query and register, so a register that is still running also blocks
     * a query, and the other way round.
     */
    State state = State.Initial;

    private static PushService getInstance() {
        return Holder.instance;
    }

    private static void markFinished(PushService instance) {
        instance.state = State.Finished;
    }

    private void finish() {
        state = State.Finished;
    }

    public final int query(final PushParams params, final PushSdk.OnQuery onQuery) {
        int err = PushSdk.ERROR_NONE;
        if (state != State.Initial && state != State.Finished) {
            // cannot proceed with multiple request at a time.
            Logger2.logError("query,already in progress(" + state + ")!");
            err = PushSdk.ERROR_ALREADY_IN_PROGRESS;

        } else {
            // Set before the provider or server is contacted, so a second call arriving while this
            // one waits is refused.
            state = State.Querying;
            Logger2.logDebug(String.format("query,appKey=<secret>,userId=%s", params.getUserId()));

            final PushSdk.OnQuery callback = new PushSdk.OnQuery() {
                @Override
                public final void fire(int err, Map<String, Object> param) {
                    // The state is reset before the caller's callback runs, so that callback may
                    // start a new query or register from inside fire.
                    PushService.this.state = State.Finished;
                    onQuery.fire(err, param);
                }
            };

            final Context context = params.getContext();
            PushPreferences preferences = PushPreferences.Holder.INSTANCE;
            // The shared preferences singleton is given this context before loadToken, so the
            // token is read from this app's storage.
            preferences.context = context;
            String token = preferences.loadToken(params);
            // A blank or missing token means the provider must be asked for one first, with the
            // server query made in onSuccess; a stored token skips the provider.
            if (StringUtils.isBlank(token)) {
                err = ProviderFactory.create(params.getPushType())
                        .register(context, new RegistrationProvider.RegistrationCallback() {
                    @Override
                    public final void onSuccess(String value) {
                        PushTokenApi.InstanceHolder.INSTANCE.queryToken(params, value, new PushTokenApi.QueryCallback() {
                            @Override
                            public final void onResult(int error, Map<String, Object> param) {
                                callback.fire(error, param);
                            }
                        });
                    }

                    @Override
                    public final void onFailure(String value) {
                        Logger2.logError("query,error=" + value);
                        // The caller hears of the failure first; the audit log built after it
                        // records the provider's message with the params.
                        callback.fire(PushSdk.ERROR_SYSTEM_FAIL, null);
                        SystemNotificationRegisterLog log = new SystemNotificationRegisterLog(params);
                        log.setErrorMessage("request token is failure : " + value);
                        AuditReporter.report(log);
                    }
                });

                // A start error from the provider resets the state here, so the service is not
                // left in Querying and does not refuse every later call.
                if (err != PushSdk.ERROR_NONE) {
                    state = State.Finished;
                }

            } else {
                // The stored token goes straight to the server query, and the provider is not
                // involved.
                PushTokenApi.InstanceHolder.INSTANCE.queryToken(params, token, new PushTokenApi.QueryCallback() {
                    @Override
                    public final void onResult(int error, Map<String, Object> param) {
                        callback.fire(error, param);
                    }
                });
            }
        }
        return err;
    }

    public final int register(final PushParams params, final PushSdk.OnRegister onRegister) {
        int err = PushSdk.ERROR_NONE;

        if (state != State.Initial && state != State.Finished) {
            // cannot proceed with multiple request at a time.
            Logger2.logError("register,already in progress(" + state + ")!");
            err = PushSdk.ERROR_ALREADY_IN_PROGRESS;
        } else {
            // Unlike query, register never reads a stored token: it always asks the provider for a
            // fresh one.
            state = State.Registering;
            Logger2.logDebug(String.format("register,appKey=<secret>,userId=%s,params=%s",
                    params.getUserId(), params));

            Context context = params.getContext();

            // Initialize analytics.
            String collectorUrl = ServerUrls.getZoneUrls(params.getServiceZone()).collectorUrl;
            // The collector URL is picked by the service zone, so analytics go to the collector
            // for that zone.
            PushAnalytics2.initialize(context, collectorUrl, params.getAppKey());

            ActivityTracker.getInstance().register(context);

            Context appContext = context.getApplicationContext();
            // Resending is started with the application context rather than the context held in
            // params.
            ResendStorage.ResendStorageHolder.getInstance().startResend(appContext);

            final PushSdk.OnRegister callback = new PushSdk.OnRegister() {
                @Override
                public final void fire(int err) {
                    PushService.this.state = State.Finished;
                    onRegister.fire(err);
                }
            };

            // Read once before the provider call so the failure log can name the provider.
            final String providerName = params.getPushType().getProvider();
            err = ProviderFactory.create(params.getPushType())
                    .register(context, new RegistrationProvider.RegistrationCallback() {
                @Override
                public final void onSuccess(String value) {
                    PushTokenApi.InstanceHolder.INSTANCE.registerToken(params, value, new PushTokenApi.RegisterCallback() {
                        @Override
                        public final void onResult(int error) {
                            callback.fire(error);
                        }
                    });
                }

                @Override
                public final void onFailure(String value) {
                    Logger2.logError(String.format("register,%s,error=%d,message=%s", providerName, PushSdk.ERROR_SYSTEM_FAIL, value));
                    callback.fire(PushSdk.ERROR_SYSTEM_FAIL);
                    SystemNotificationRegisterLog log = new SystemNotificationRegisterLog(params);
                    log.setErrorMessage("request token is failure : " + value);
                    AuditReporter.report(log);
                }
            });

            // As in query, a start error resets the state at once so later calls are not refused.
            if (err != PushSdk.ERROR_NONE) {
                state = State.Finished;
            }
        }
        return err;
    }

    /**
     * Initial and Finished both accept a new request; Registering and Querying mean one is in
     * flight.
     */
    enum State {Initial, Registering, Querying, Finished}

    static final class Holder {
        private Holder() {
        }

        /**
         * Single instance that PushSdk calls through, so the state field is shared by every caller
         * in the process.
         */
        static final PushService instance = new PushService();
    }

    public static class IdListener extends GcmIdListener {
    }
}
