/*
 * Creates a value from its factory on the first get() and returns that same value afterwards,
 * using double-checked locking over volatile fields.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class zzj<T> implements Provider<T> {
  // Marks a value that has not been created yet.
  private static final Object zza = new Object();

  private volatile Object zzb = zza;

  private volatile Provider<T> zzc;

  zzj(ComponentFactory<T> factory, ComponentContainer container) {
    this.zzc = () -> factory.create(container);
  }

  @Override
  @SuppressWarnings("SynchronizeOnNonFinalField")
  public final T get() {
    T localValue = (T) zzb;

    if (localValue == zza) {
      synchronized (this) {
        localValue = (T) zzb;
        // The value is checked again under the lock so only one thread runs the factory; clearing
        // zzc afterwards drops the factory and container.
        if (localValue == zza) {
          localValue = zzc.get();
          zzb = localValue;
          zzc = null;
        }
      }
    }
    return localValue;
  }
}
