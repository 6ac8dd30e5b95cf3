/*
 * Wraps a Context in a Provider whose get calls HeartBeatInfoStorage.getInstance with that Context
 * each time it is asked, so storage is reached only on demand.
 */
package com.google.firebase.t;

import android.content.Context;

final class a implements com.google.firebase.inject.Provider {
  private final Context context;

  private a(Context context) {
    this.context = context;
  }

  public static com.google.firebase.inject.Provider of(Context context) {
    return new a(context);
  }

  @Override
  public Object get() {
    return HeartBeatInfoStorage.getInstance(context);
  }
}
