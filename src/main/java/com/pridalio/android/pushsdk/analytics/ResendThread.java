/*
 * Drains a queue of saved analytics tasks on a background thread, re-posting each one to its
 * collector while the network is usable. The thread polls one task at a time, refills the queue
 * from ResendStorage when it runs empty, and puts failed tasks back into storage, so a failed task
 * comes back once the queue empties again. Disconnected stretches are timed through offlineSince;
 * after five minutes offline, on interrupt, or when nothing remains, the queue is handed to
 * storage and the thread marks itself stopped. A shutdown hook registered at construction flushes
 * the queue if the process exits first, and markStopped removes it.
 */
package com.pridalio.android.pushsdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.pushsdk.http.HttpConnection;
import com.pridalio.android.pushsdk.http.HttpResponse2;
import com.pridalio.android.pushsdk.http.PushRequest;
import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.internal.audit.AuditReporter;
import com.pridalio.android.pushsdk.internal.audit.EventSendLog;
import com.pridalio.android.pushsdk.util.ConnectivityState;
import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.UriUtils;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * A simple thread class that helps to re-send some tasks that been failed to send because network
 * connection.
 */
public final class ResendThread extends Thread {

    // It will force to be stopped and then saved not sent tasks if disconnected as long as OFFLINE_TIMEOUT_MILLIS.
    private static final long OFFLINE_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);

    // It will be waiting as many as RETRY_DELAY_SECONDS seconds while the network is disconnected.
    private static final long RETRY_DELAY_SECONDS = 10L;

    // It will be waiting as many as BACKOFF_SECONDS seconds if sending failed.
    private static final long BACKOFF_SECONDS = 5L;

    /**
     * Converting seconds to seconds leaves the value unchanged, so this is 20, passed with
     * TimeUnit.SECONDS to PushRequest.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(20);

    /**
     * Read by ResendStorage.startResend to refuse a second thread; it becomes true only once run
     * begins, and false again when the thread stops or the shutdown hook runs.
     */
    boolean running = false;

    private Context context;
    private Queue<ResendTask> tasks;

    /**
     * Start of the current disconnected stretch; null before the first offline check and reset
     * whenever a check reports CONNECTED or UNKNOWN.
     */
    private Date offlineSince;

    private Thread shutdownHook;

    /**
     * Registering the hook here puts it in place before start is called, so the tasks handed over
     * are passed to storage even if the process exits before run begins.
     */
    ResendThread(Context context, Queue<ResendTask> tasks) {
        super("PushSdk-Analytics-ResendThread");

        this.context = context;
        this.tasks = tasks;

        registerShutdownHook();
    }

    /**
     * Reports audit log of analytics sending failure.
     *
     * @param task        the task instance
     * @param requestBody the request body
     * @param response    the response body
     * @param exception   the exception
     */
    private void reportFailure(ResendTask task, JSONObject requestBody, JSONObject response, Throwable exception) {
        EventSendLog.Builder builder = EventSendLog.builder(context, task.mAppKey, task.mEvent, task.mBody, requestBody);
        builder.responseBody = response;
        builder.error = exception;
        AuditReporter.report(builder.build());
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * The first call in an offline stretch only records the current time and returns false; later
     * calls compare the elapsed time, so with the 10-second retry delay the five-minute timeout is
     * reached after roughly 30 disconnected iterations.
     */
    private boolean hasOfflineExceeded(long timeout) {
        if (offlineSince == null) {
            offlineSince = new Date();
        }

        long offlineTime = new Date().getTime() - offlineSince.getTime();
        return offlineTime >= timeout;
    }

    /**
     * Removing the hook after a stop keeps it from flushing again at exit; removeShutdownHook
     * throws IllegalStateException once shutdown has begun, which is caught and only logged.
     */
    private void markStopped() {
        this.running = false;
        if (shutdownHook != null) {
            try {
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (Exception e) {
                Logger2.logDebug("Fail to remove shutdown hook : " + e.getMessage());
            }
            shutdownHook = null;
        }
    }

    /**
     * Setting the interrupt flag again after an interrupted sleep makes the isInterrupted check in
     * run end the loop, which then flushes the remaining tasks.
     */
    private static void sleepBeforeRetry() {
        try {
            TimeUnit.SECONDS.sleep(BACKOFF_SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Empties the in-memory queue by passing each task to ResendStorage.saveTask one at a time;
     * the result of each save is ignored.
     */
    final void flushTasks() {
        ResendTask task;
        while ((task = tasks.poll()) != null) {
            ResendStorage.ResendStorageHolder.getInstance().saveTask(context, task);
        }

    }

    /**
     * The hook passes whatever is still queued to storage and clears running when the runtime
     * shuts down; if registration fails it is only logged and the thread works without a hook.
     */
    private void registerShutdownHook() {
        try {
            shutdownHook = new Thread() {
                @Override
                public void run() {
                    flushTasks();
                    running = false;
                }
            };
            Runtime.getRuntime().addShutdownHook(shutdownHook);
        } catch (Exception e) {
            Logger2.logDebug("Fail to register shutdown hook : " + e.getMessage());
        }
    }

    /**
     * Retrieves the current network connectivity state.
     *
     * @param context a valid {@link Context} instance
     * @return {@link ConnectivityState#UNKNOWN} if the state can't be checked
     */
    private static ConnectivityState retrieveConnectivityState(Context context) {
        // Without ACCESS_NETWORK_STATE the state is UNKNOWN rather than DISCONNECTED, so run still
        // tries to send instead of waiting.
        if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
            Logger2.logDebug("android.permission.ACCESS_NETWORK_STATE permission is required!");
            return ConnectivityState.UNKNOWN;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return ConnectivityState.UNKNOWN;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as CONNECTED.
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
                ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }

    @Override
    public final void run() {
        running = true;

        while (!isInterrupted() && isRunning()) {
            // Refilling from storage picks up tasks saved after earlier failures; loadTasks
            // deletes the file once it has read it to the end.
            if (tasks.size() <= 0) {
                tasks = ResendStorage.ResendStorageHolder.getInstance().loadTasks(context);
            }

            ResendTask task = tasks.poll();
            // An empty queue after the refill means neither memory nor storage holds a task, so
            // the loop ends and falls through to the final flush and stop.
            if (task == null) {
                Logger2.logDebug("Nothing to re-send tasks");
                break;
            }

            ConnectivityState connectivityState = retrieveConnectivityState(context);
            switch (connectivityState) {
                case DISCONNECTED:
                    // The task goes back to the queue, so it is sent later or saved with the rest.
                    tasks.offer(task);
                    // The task is queued again before the timeout check so that flushTasks saves
                    // it along with the rest.
                    if (hasOfflineExceeded(OFFLINE_TIMEOUT_MILLIS)) {
                        flushTasks();
                        markStopped();
                        return;
                    }

                    // An interrupted wait stops the thread at once, passing the queue to storage
                    // first.
                    try {
                        TimeUnit.SECONDS.sleep(RETRY_DELAY_SECONDS);
                    } catch (InterruptedException e) {
                        flushTasks();
                        markStopped();
                        return;
                    }

                    continue;
                case CONNECTED:
                // UNKNOWN is handled like CONNECTED: the offline timer is cleared and a send is
                // attempted.
                case UNKNOWN:
                    offlineSince = null;
                    break;
                default:
                    break;
            }

            String endpoint = UriUtils.upgradeToHttps(task.mCollectorUrl);
            // A trailing slash on the collector URL is dropped before the edge path is appended,
            // so a collector ending in '/' and an edge of '/events' join with a single slash.
            String url = String.format("%s%s", endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint, task.mEdge);
            JSONObject body = JsonUtils.parseJsonSafely(task.mBody);

            try {
                PushRequest request = new PushRequest(url, TimeUnit.SECONDS, REQUEST_TIMEOUT_SECONDS);
                HttpConnection conn = HttpConnection.createWithBody(request.url, body, request
                        .timeoutMillis);
                HttpResponse2 response = conn.execute();

                // isSuccess and the header's successful flag are checked separately: when the
                // request succeeds but the header reports failure, the failure is audited but the
                // task is not saved again, and the success message is still logged.
                if (response.isSuccess()) {
                    if (!response.getHeader().successful) {
                        String reqStr = String.format("RequestBody,%s\n", task.mBody);
                        String resStr = String.format("ResponseBody,%s\n", response.toString());
                        RuntimeException exception = new RuntimeException("Failed to send analytics\n" + reqStr + resStr);
                        reportFailure(task, body, response.json, exception);
                    }

                    Logger2.logDebug("[Resend] Success to re-send to " + task.mEvent + " event, task=" + task.toString());
                } else {
                    Throwable throwable = response.error;
                    Logger2.logException("[Resend] Failed to send " + task.mEvent + " message, task=" + task.toString(), throwable);

                    // A failed send goes back to storage for a later pass; it is audited only if
                    // saving fails too, and then the thread backs off for five seconds.
                    boolean isSaved = ResendStorage.ResendStorageHolder.getInstance().saveTask(context, task);
                    if (!isSaved) {
                        reportFailure(task, body, null, throwable);
                    }

                    sleepBeforeRetry();
                }
            } catch (Exception e) {
                // Any exception while building or executing the request is handled the same way as
                // a failed response.
                boolean isSaved = ResendStorage.ResendStorageHolder.getInstance().saveTask(context, task);
                if (!isSaved) {
                    reportFailure(task, body, null, e);
                }

                sleepBeforeRetry();
            }
        }

        // Reached on interrupt, when running is cleared, or when no tasks remain; the flush then
        // passes anything still queued to storage.
        flushTasks();
        markStopped();
    }
}
