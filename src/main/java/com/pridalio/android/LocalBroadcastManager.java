/*
 * Delivers Intents to BroadcastReceivers registered inside the process, matched by IntentFilter.
 * registerReceiver indexes each filter under every action it names. enqueueIntent looks up the
 * Intent's action, keeps the records whose filter matches, queues a BroadcastRecord and posts a
 * message to a Handler on the main looper, whose handling drains the queue there. sendBroadcast
 * instead drains the queue at once on the calling thread. Both maps and the pending list are
 * guarded by synchronizing on filtersByReceiver, and getInstance hands out one instance for the
 * process.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocalBroadcastManager {
    private static final boolean DEBUG = false;
    /**
     * Handler message code, used in handleMessage and enqueueIntent.
     */
    private static final int MSG_EXEC_PENDING_BROADCAST = 1;
    private static final String TAG = "LocalBroadcastManager";
    /**
     * Created once by getInstance and guarded by lock.
     */
    private static LocalBroadcastManager instance = null;
    private static final Object lock = new Object();
    private final Context context;
    private final Handler handler;
    /**
     * Broadcasts waiting for delivery, in enqueue order; emptied by executePendingBroadcasts.
     */
    private final ArrayList<BroadcastRecord> pendingBroadcasts = new ArrayList<>();
    /**
     * Maps an action to every registration whose filter names it; an action left with no
     * registrations is removed from the map.
     */
    private final Map<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();
    /**
     * Maps a receiver to the filters it was registered with, so unregisterReceiver can find the
     * actions to clean up.
     */
    private final Map<BroadcastReceiver, ArrayList<IntentFilter>> filtersByReceiver = new HashMap<>();

    private static class BroadcastRecord {
        final Intent intent;
        /**
         * Matched when the broadcast was enqueued, so a receiver unregistered afterwards still
         * gets this Intent.
         */
        final ArrayList<ReceiverRecord> receivers;

        BroadcastRecord(Intent _intent, ArrayList<ReceiverRecord> _receivers) {
            this.intent = _intent;
            this.receivers = _receivers;
        }
    }

    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        /**
         * Set only while enqueueIntent matches one Intent, so a record listed more than once under
         * that action joins the Intent's receivers once; cleared before enqueueIntent returns.
         */
        boolean scheduled;

        ReceiverRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
            this.filter = _filter;
            this.receiver = _receiver;
        }
    }

    public static LocalBroadcastManager getInstance(Context context) {
        LocalBroadcastManager localBroadcastManager;
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept, not the caller's, so the instance does not hold
                // on to an Activity or other short-lived context.
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            localBroadcastManager = instance;
        }
        return localBroadcastManager;
    }

    private LocalBroadcastManager(Context context) {
        this.context = context;
        // Bound to the main looper, so broadcasts queued by enqueueIntent reach their receivers on
        // the main thread.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXEC_PENDING_BROADCAST:
                        LocalBroadcastManager.this.executePendingBroadcasts();
                        return;
                    default:
                        super.handleMessage(msg);
                        return;
                }
            }
        };
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (this.filtersByReceiver) {
            // One record is shared by all of the filter's actions. Registering the same receiver
            // and filter twice adds two records, and the receiver then gets each matching Intent
            // twice.
            ReceiverRecord entry = new ReceiverRecord(filter, receiver);
            ArrayList<IntentFilter> filters = this.filtersByReceiver.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.filtersByReceiver.put(receiver, filters);
            }
            filters.add(filter);
            // A filter with no actions is still remembered in filtersByReceiver but can never
            // match, since lookup is by action.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = this.receiversByAction.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.receiversByAction.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (this.filtersByReceiver) {
            // Removing first makes a second call for the same receiver do nothing.
            ArrayList<IntentFilter> filters = this.filtersByReceiver.remove(receiver);
            if (filters != null) {
                for (int i = 0; i < filters.size(); i++) {
                    IntentFilter filter = filters.get(i);
                    for (int j = 0; j < filter.countActions(); j++) {
                        String action = filter.getAction(j);
                        ArrayList<ReceiverRecord> receivers = this.receiversByAction.get(action);
                        if (receivers != null) {
                            int k = 0;
                            while (k < receivers.size()) {
                                if (receivers.get(k).receiver == receiver) {
                                    receivers.remove(k);
                                    // Step back after a removal so the following k++ lands on the
                                    // element that slid into index k.
                                    k--;
                                }
                                k++;
                            }
                            // Empty lists are dropped so enqueueIntent finds no entry for the
                            // action.
                            if (receivers.size() <= 0) {
                                this.receiversByAction.remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean enqueueIntent(Intent intent) {
        synchronized (this.filtersByReceiver) {
            String action = intent.getAction();
            String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // Debug logging is switched on per Intent by this flag.
            boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                log("Resolving type " + type + " scheme " + scheme + " of intent " + intent);
            }
            ArrayList<ReceiverRecord> entries = this.receiversByAction.get(action);
            if (entries != null) {
                if (debug) {
                    log("Action list: " + entries);
                }
                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord receiverRecord = entries.get(i);
                    if (debug) {
                        log("Matching against filter " + receiverRecord.filter);
                    }
                    if (receiverRecord.scheduled) {
                        if (debug) {
                            log("  Filter's target already added");
                        }
                    } else {
                        int match = receiverRecord.filter.match(action, type, scheme, data, categories, TAG);
                        // IntentFilter.match returns a non-negative match category on success and
                        // one of the negative NO_MATCH codes on failure.
                        if (match >= 0) {
                            if (debug) {
                                log("  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            if (receivers == null) {
                                receivers = new ArrayList<>();
                            }
                            receivers.add(receiverRecord);
                            receiverRecord.scheduled = true;
                        } else if (debug) {
                            String reason;
                            switch (match) {
                                case IntentFilter.NO_MATCH_CATEGORY:
                                    reason = "category";
                                    break;
                                case IntentFilter.NO_MATCH_ACTION:
                                    reason = "action";
                                    break;
                                case IntentFilter.NO_MATCH_DATA:
                                    reason = "data";
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                            }
                            log("  Filter did not match: " + reason);
                        }
                    }
                }
                if (receivers != null) {
                    // Flags go back to false so the next Intent can match these records again.
                    for (int i2 = 0; i2 < receivers.size(); i2++) {
                        receivers.get(i2).scheduled = false;
                    }
                    this.pendingBroadcasts.add(new BroadcastRecord(intent, receivers));
                    // If a drain message is already waiting, that one drain will also pick up this
                    // broadcast.
                    if (!this.handler.hasMessages(MSG_EXEC_PENDING_BROADCAST)) {
                        this.handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCAST);
                    }
                    // True means at least one receiver matched and delivery is queued; false means
                    // nothing was queued.
                    return true;
                }
            }
            return false;
        }
    }

    public void sendBroadcast(Intent intent) {
        // Delivers on the calling thread rather than the main thread, and also delivers any other
        // broadcasts still pending.
        if (enqueueIntent(intent)) {
            executePendingBroadcasts();
        }
    }

    private void executePendingBroadcasts() {
        while (true) {
            BroadcastRecord[] broadcasts;
            // Copy and clear under the lock, then call receivers outside it so other threads can
            // register, unregister or enqueue meanwhile. Broadcasts enqueued during delivery are
            // picked up by the next pass, and the loop ends only once the list is empty.
            synchronized (this.filtersByReceiver) {
                int N = this.pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                broadcasts = new BroadcastRecord[N];
                this.pendingBroadcasts.toArray(broadcasts);
                this.pendingBroadcasts.clear();
            }
            for (BroadcastRecord record : broadcasts) {
                for (int j = 0; j < record.receivers.size(); j++) {
                    record.receivers.get(j).receiver.onReceive(this.context, record.intent);
                }
            }
        }
    }

    /**
     * Reached only for Intents carrying FLAG_DEBUG_LOG_RESOLUTION.
     */
    private static void log(String message) {
        ToastLog.v(TAG, message);
    }
}
