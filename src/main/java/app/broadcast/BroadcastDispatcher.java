/*
 * Sends intents within the process. Receivers register with an IntentFilter, sendBroadcast queues
 * the intents that match, and a Handler on the main looper delivers them later. Two maps are kept
 * in step under the receiverFilters monitor, which also guards the pending queue: one maps each
 * receiver to its records, the other maps each action to the records listening for it.
 * Unregistering marks records dead, so deliveries already queued skip them. One shared instance
 * holds the application context.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class BroadcastDispatcher {
  private static final Object instanceLock = new Object();
  
  private static BroadcastDispatcher instance;
  
  private final Context context;
  
  private final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiverFilters = new HashMap();
  
  private final HashMap<String, ArrayList<ReceiverRecord>> actionReceivers = new HashMap();
  
  private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList();
  
  /**
   * Message code 1 means deliver pending broadcasts; because the handler uses the main looper,
   * every onReceive runs on the main thread.
   */
  private final Handler handler;
  
  private BroadcastDispatcher(Context context) {
    this.context = context;
    this.handler = new Handler(context.getMainLooper()) {
      public void handleMessage(Message message) {
        if (message.what == 1) {
          deliverPending();
          return;
        } 
        super.handleMessage(message);
      }
    };
  }
  
  /**
   * Stores the application context rather than the caller's context; the first call creates the
   * instance, and later calls reuse it.
   */
  public static BroadcastDispatcher getInstance(Context context) {
    synchronized (instanceLock) {
      if (instance == null)
        instance = new BroadcastDispatcher(context.getApplicationContext()); 
      return instance;
    } 
  }
  
  /**
   * Takes a snapshot of the queue and clears it under the lock, then calls receivers with the lock
   * released. A broadcast sent from inside onReceive is queued for a later pass.
   */
  void deliverPending() {
    int size;
    PendingBroadcast[] broadcasts;
    do {
      synchronized (this.receiverFilters) {
        size = this.pendingBroadcasts.size();
        if (size <= 0)
          return; 
        broadcasts = new PendingBroadcast[size];
        this.pendingBroadcasts.toArray(broadcasts);
        this.pendingBroadcasts.clear();
      } 
    } while (size <= 0);
    // Runs on the main thread; a receiver unregistered meanwhile is skipped.
    for (PendingBroadcast broadcast : broadcasts) {
      for (ReceiverRecord record : broadcast.receivers) {
        if (!record.dead)
          record.receiver.onReceive(this.context, broadcast.intent); 
      } 
    } 
  }
  
  /**
   * Queues the intent for every receiver whose filter matches it; they get it on the main thread.
   * Returns whether any receiver matched.
   */
  public boolean sendBroadcast(Intent intent) {
    synchronized (this.receiverFilters) {
      // Only records listed under the intent's action are tested; each is then checked against the
      // full filter (type, scheme, data, categories), and a negative match result means no match.
      ArrayList<ReceiverRecord> entries = this.actionReceivers.get(intent.getAction());
      if (entries == null)
        return false; 
      ArrayList<ReceiverRecord> receivers = new ArrayList<>();
      String type = intent.resolveTypeIfNeeded(this.context.getContentResolver());
      for (ReceiverRecord record : entries) {
        if (record.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastDispatcher") >= 0)
          receivers.add(record); 
      } 
      if (receivers.isEmpty())
        return false; 
      this.pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
      // At most one delivery message waits at a time, so several sends before it runs are
      // delivered together, in the order they were sent.
      if (!this.handler.hasMessages(1))
        this.handler.sendEmptyMessage(1); 
      return true;
    } 
  }
  
  /**
   * A receiver may register several filters; each gets its own record. A filter with several
   * actions puts that same record in every action's list.
   */
  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    synchronized (this.receiverFilters) {
      ReceiverRecord record = new ReceiverRecord(filter, receiver);
      ArrayList<ReceiverRecord> records = this.receiverFilters.get(receiver);
      if (records == null) {
        records = new ArrayList<>(1);
        this.receiverFilters.put(receiver, records);
      } 
      records.add(record);
      for (int i = 0; i < filter.countActions(); i++) {
        String action = filter.getAction(i);
        ArrayList<ReceiverRecord> entries = this.actionReceivers.get(action);
        if (entries == null) {
          entries = new ArrayList<>(1);
          this.actionReceivers.put(action, entries);
        } 
        entries.add(record);
      } 
    } 
  }
  
  /**
   * Removes every record of the receiver from every action list it was in and drops action lists
   * left empty.
   */
  public void unregisterReceiver(BroadcastReceiver receiver) {
    synchronized (this.receiverFilters) {
      ArrayList<ReceiverRecord> records = this.receiverFilters.remove(receiver);
      if (records == null)
        return; 
      for (int i = records.size() - 1; i >= 0; i--) {
        ReceiverRecord record = records.get(i);
        record.dead = true;
        for (int j = 0; j < record.filter.countActions(); j++) {
          String action = record.filter.getAction(j);
          ArrayList<ReceiverRecord> entries = this.actionReceivers.get(action);
          if (entries != null) {
            for (int k = entries.size() - 1; k >= 0; k--) {
              ReceiverRecord entry = entries.get(k);
              if (entry.receiver == receiver) {
                entry.dead = true;
                entries.remove(k);
              } 
            } 
            if (entries.size() <= 0)
              this.actionReceivers.remove(action); 
          } 
        } 
      } 
    } 
  }
  
  /**
   * Holds an intent together with the receivers matched when it was sent; a receiver registered
   * later does not get it.
   */
  private static final class PendingBroadcast {
    final Intent intent;
    
    final ArrayList<ReceiverRecord> receivers;
    
    PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
      this.intent = intent;
      this.receivers = receivers;
    }
  }
  
  private static final class ReceiverRecord {
    /**
     * Set when the receiver is unregistered, so deliveries already queued skip this record.
     */
    boolean dead;
    
    final IntentFilter filter;
    
    final BroadcastReceiver receiver;
    
    ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
      this.filter = filter;
      this.receiver = receiver;
    }
    
    public String toString() {
      StringBuilder builder = new StringBuilder(128);
      builder.append("Receiver{");
      builder.append(this.receiver);
      builder.append(" filter=");
      builder.append(this.filter);
      if (this.dead)
        builder.append(" DEAD"); 
      return builder.append("}").toString();
    }
  }
}
