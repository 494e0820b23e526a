/*
 * Routes each published event to the handlers registered for its exact type, and runs each handler
 * on the executor it was registered with. Until the no-argument zza() is called, publish only
 * queues events in zzb; zza() then takes the queue under the lock and republishes its events in
 * order. After that, publish looks up the handler map under the instance lock and submits one zzi
 * task per handler entry. subscribe and unsubscribe hold the same lock; they create a per-type map
 * on first use and drop it when its last handler leaves.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class zzh implements Publisher, Subscriber {

   /**
    * Executor given to handlers subscribed through the two-argument subscribe.
    */
   public final Executor zzc;
   /**
    * Looked up by event.getType() as an exact key, so handlers of a supertype are not reached;
    * inner maps are concurrent because publish iterates them after the lock is released.
    */
   public final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap<>();

   // Events published before zza() is called are held here; null once they have been released.
   public Queue<Event<?>> zzb = new ArrayDeque<>();

   @Override
   public void publish(Event<?> event) {
      Preconditions.checkNotNull(event);

      // Checking and adding under the lock that zza() also takes means each event either lands in
      // the queue zza() drains or sees null and is dispatched directly, so none is lost.
      synchronized (this) {
         if (zzb != null) {
            zzb.add(event);
            return;
         }
      }

      // The returned set is a live view of a ConcurrentHashMap, so handlers changed during the
      // loop may or may not be reached, without ConcurrentModificationException; handlers run
      // without this lock held.
      for (Map.Entry<EventHandler<Object>, Executor> handlerEntry: zza(event)) {
         Executor executor = handlerEntry.getValue();
         executor.execute(new zzi(handlerEntry, event));
      }
   }

   public zzh(Executor executor) {
      this.zzc = executor;
   }

   /**
    * Returns the live entry set, not a copy, or an empty set when no handler is registered for the
    * type.
    */
   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
      ConcurrentHashMap<EventHandler<Object>, Executor> handlers =
              this.zza.get(event.getType());
      if (handlers == null) {
         return Collections.emptySet();
      }
      return handlers.entrySet();
   }

   /**
    * Raw types let the entry's handler be called with any event without generic checks.
    */
   public static void zza(Map.Entry handlerEntry, Event event) {
      ((EventHandler) handlerEntry.getKey()).handle(event);
   }

   @Override
   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      subscribe(type, this.zzc, handler);
   }

   @Override
   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handler);
      Preconditions.checkNotNull(executor);
      // A duplicate subscribe of the same handler replaces its executor, since entries are keyed
      // by handler.
      if (!zza.containsKey(type)) {
         zza.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
      }
      zza.get(type).put((EventHandler<Object>) handler, executor);
   }

   @Override
   public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handlerToRemove) {
      Preconditions.checkNotNull(type);
      Preconditions.checkNotNull(handlerToRemove);

      if (!zza.containsKey(type)) {
         return;
      }

      Map<EventHandler<Object>, Executor> handlers = zza.get(type);
      handlers.remove(handlerToRemove);
      // Removing the emptied map keeps zza(event) returning the empty set for types with no
      // handlers.
      if (handlers.isEmpty()) {
         zza.remove(type);
      }
   }

   // Stops queueing and publishes the events that were queued so far.
   public final void zza() {
      Queue<Event<?>> localPendingEvents = null;
      // Swapping under the lock makes a second call find null and do nothing.
      synchronized (this) {
         if (zzb != null) {
            localPendingEvents = zzb;
            zzb = null;
         }
      }
      // If there were pending events, then this releases them.  Otherwise this is a no-op.
      if (localPendingEvents != null) {
         for (Event<?> event : localPendingEvents) {
            // zzb is null by now, so publish dispatches instead of requeueing; ArrayDeque
            // iteration keeps queue order.
            publish(event);
         }
      }
   }
}
