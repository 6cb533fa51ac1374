/*
 * Keeps an in-process publish/subscribe bus for Intents that delivers every broadcast on the main
 * thread. Receivers register IntentFilters; the receivers map and the actions index are two views
 * of the same registrations and are kept in step under the receivers monitor. sendBroadcast looks
 * up candidates by action, keeps those whose full filter matches, queues one record and posts
 * message 1 to a main-looper Handler. The handler drains the queue in executePendingBroadcasts and
 * calls onReceive on each captured receiver. One shared instance is obtained through getInstance.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastDispatcher {
    /**
     * Guards only the creation of the singleton; every registration and queue access synchronizes
     * on the receivers map instead.
     */
    private static final Object lock = new Object();
    private static LocalBroadcastDispatcher instance;
    /**
     * Lists each filter a receiver registered, in order, so unregisterReceiver knows which action
     * lists it must scrub.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers = new HashMap<>();
    /**
     * Index from action name to records; one ReceiverRecord is created per registerReceiver call
     * and shared by every action of that filter.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> actions = new HashMap<>();
    private final Context context;
    private final Handler handler;
    /**
     * Filled by sendBroadcast and emptied by executePendingBroadcasts, both under the receivers
     * monitor.
     */
    private final ArrayList<BroadcastRecord> pendingBroadcasts = new ArrayList<>();

    private LocalBroadcastDispatcher(Context context) {
        super();
        this.context = context;
        // Bound to the main looper, so onReceive runs on the main thread whichever thread called
        // sendBroadcast.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message code 1 is the only one sendBroadcast posts and means "drain the queue";
                // anything else goes to the default handling.
                if (msg.what != 1) {
                    super.handleMessage(msg);
                } else {
                    LocalBroadcastDispatcher.this.executePendingBroadcasts();
                }
            }
        };
    }

    public static LocalBroadcastDispatcher getInstance(Context context) {
        synchronized (lock) {
            if (LocalBroadcastDispatcher.instance == null) {
                // Holds the application context, so the long-lived singleton never keeps the first
                // caller's Activity alive.
                LocalBroadcastDispatcher.instance = new LocalBroadcastDispatcher(context.getApplicationContext());
            }

            return LocalBroadcastDispatcher.instance;
        }

    }

    /**
     * Registering the same receiver with several filters, or with the same filter twice, adds
     * separate records, so a matching intent is delivered once per record. A filter with no
     * actions is stored but can never match, because lookup is by action.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (this.receivers) {
            ReceiverRecord receiverRecord = new ReceiverRecord(filter, receiver);
            ArrayList<IntentFilter> filters = this.receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.receivers.put(receiver, filters);
            }

            filters.add(filter);
            for (int j = 0; j < filter.countActions(); ++j) {
                String action = filter.getAction(j);
                ArrayList<ReceiverRecord> entries = this.actions.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.actions.put(action, entries);
                }

                entries.add(receiverRecord);
            }
        }
    }

    /** Removes every filter registered for the receiver, so it gets no further broadcasts. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The whole filter list is removed first; a receiver that was never registered returns at
        // once without touching the index.
        synchronized (this.receivers) {
            ArrayList<IntentFilter> filters = this.receivers.remove(receiver);
            if (filters == null) {
                return;
            }

            for (int i = 0; i < filters.size(); ++i) {
                IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); ++j) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverRecord> entries = this.actions.get(action);
                    if (entries != null) {
                        // Walks backwards so remove(k) does not shift an unvisited entry into the
                        // slot just checked.
                        for (int k = entries.size() - 1; k >= 0; --k) {
                            if (entries.get(k).receiver == receiver) {
                                entries.remove(k);
                            }
                        }
                        // Drops empty lists, so the actions map only holds actions that still have
                        // receivers.
                        if (entries.isEmpty()) {
                            this.actions.remove(action);
                        }
                    }
                }
            }
        }
    }

    /** Queues the intent for the receivers whose filter matches it; they get it on the main thread. */
    public boolean sendBroadcast(Intent intent) {
        synchronized (this.receivers) {
            BroadcastRecord record = new BroadcastRecord();
            record.intent = intent;
            record.receiverRecords = new ArrayList<>();
            // Only receivers indexed under this exact action are candidates; with none, the loop
            // body never runs.
            ArrayList<ReceiverRecord> entries = this.actions.get(intent.getAction());
            for (int k = 0; entries != null && k < entries.size(); ++k) {
                // The full IntentFilter match also checks type, scheme, data and categories; a
                // negative result means no match, and the last argument is only a log tag.
                if (entries.get(k).filter.match(intent.getAction(), intent.resolveTypeIfNeeded(this.context.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastDispatcher") >= 0) {
                    record.receiverRecords.add(entries.get(k));
                }
            }
            // Nothing is queued when no filter matches, and the caller learns this from the false
            // result.
            if (record.receiverRecords.isEmpty()) return false;
            this.pendingBroadcasts.add(record);
            // At most one drain message is outstanding, so several sends before the main thread
            // runs are delivered in one pass.
            if (!this.handler.hasMessages(1)) this.handler.sendEmptyMessage(1);
            return true;
        }
    }

    /**
     * Loops until a snapshot finds the queue empty, so broadcasts sent from inside onReceive are
     * delivered in a later pass of this same call.
     */
    private void executePendingBroadcasts() {
        do {
            BroadcastRecord[] records;
            synchronized (this.receivers) {
                // The queue is copied and cleared under the lock; onReceive then runs unlocked, so
                // other threads can register or send while delivery is in progress.
                int count = this.pendingBroadcasts.size();
                if (count <= 0) {
                    return;
                }

                records = new BroadcastRecord[count];
                this.pendingBroadcasts.toArray(records);
                this.pendingBroadcasts.clear();
            }
            // 在锁外分发广播
            for (int j = 0; j < records.length; ++j) {
                BroadcastRecord record = records[j];
                for (int k = 0; k < record.receiverRecords.size(); ++k) {
                    // The receivers were fixed when the intent was sent, so a receiver
                    // unregistered after that point still gets this broadcast.
                    record.receiverRecords.get(k).receiver.onReceive(context, record.intent);
                }
            }
        } while (true);
    }

    /**
     * Pairs a filter with its receiver; unregisterReceiver compares the receiver field by
     * identity.
     */
    private static class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;

        ReceiverRecord(IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
            super();
            this.filter = intentFilter;
            this.receiver = broadcastReceiver;
        }

        @Override
        public String toString() {
            return new StringBuilder(128).append("Receiver{").append(this.receiver).append(" filter=").append(this.filter)
                    .append("}").toString();
        }
    }

    /**
     * One queued intent plus the records that matched it at send time.
     */
    private static class BroadcastRecord {
        Intent intent;
        ArrayList<ReceiverRecord> receiverRecords;

        BroadcastRecord() {
            super();
        }
    }
}
