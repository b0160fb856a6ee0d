/*
 * Delivers each published event to the handlers subscribed for its exact class, running each
 * handler on the executor it subscribed with or on the constructor's default. Until zza() is first
 * called, publish only queues events; zza() then takes the queue under the lock and republishes
 * the events in order, after which publishing dispatches at once. Subscribe, unsubscribe and
 * handler lookup synchronize on the instance, but handlers are started outside the lock.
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

/** Publishes events to subscribed handlers; events published before {@link #zza()} is called are queued. */
class zzh implements Publisher, Subscriber {
  // Handlers and their executors, by event type.
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza =
      new HashMap<>();

  // Events waiting to be delivered; null once drained.
  private Queue<Event<?>> zzb = new ArrayDeque<>();

  // Executor used when a subscriber does not give one.
  private final Executor zzc;

  zzh(Executor defaultExecutor) {
    this.zzc = defaultExecutor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // A non-null queue means zza() has not run yet, so the event waits in the queue instead of
      // reaching handlers.
      if (zzb != null) {
        zzb.add(event);
        return;
      }
    }
    // The set is a live view of a ConcurrentHashMap that is iterated after the lock is released,
    // so subscriptions changed during dispatch may or may not be seen, without a
    // ConcurrentModificationException.
    for (Map.Entry<EventHandler<Object>, Executor> entry : zza(event)) {
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  synchronized private Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
    Map<EventHandler<Object>, Executor> handlers = zza.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> eventType, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!zza.containsKey(eventType)) {
      zza.put(eventType, new ConcurrentHashMap<>());
    }
    // Subscribing the same handler again replaces its executor rather than adding a second entry.
    zza.get(eventType).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> eventType, EventHandler<? super T> handler) {
    subscribe(eventType, zzc, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> eventType, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(eventType);
    Preconditions.checkNotNull(handler);
    if (!zza.containsKey(eventType)) {
      return;
    }

    Map<EventHandler<Object>, Executor> handlers = zza.get(eventType);
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      zza.remove(eventType);
    }
  }

  final void zza() {
    Queue<Event<?>> localPendingEvents = null;
    synchronized (this) {
      // Only the first call finds a queue; later calls return without replaying anything.
      if (zzb != null) {
        localPendingEvents = zzb;
        zzb = null;
      }
    }

    if (localPendingEvents == null) {
      return;
    }

    for (Event<?> event : localPendingEvents) {
      publish(event);
    }
  }
}
