/*
 * Captures one handler entry and one event at construction. When run, it passes both unchanged to
 * zzh.zza and keeps no other state.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

/**
 * Delivers one event to one handler entry; zzh hands it to the entry's executor.
 */
final class zzi implements Runnable {
   private final Map.Entry zza;
   private final Event zzb;

   zzi(Map.Entry handlerEntry, Event event) {
      this.zza = handlerEntry;
      this.zzb = event;
   }

   @Override
   public final void run() {
      zzh.zza(zza, zzb);
   }
}
