package com.google.firebase.t;

import android.content.Context;

/**
 * Creates the value from the stored Context each time get is called, not when constructed.
 */
final class a implements com.google.firebase.inject.Provider {
  private final Context a;

  private a(Context context) {
    this.a = context;
  }

  public static com.google.firebase.inject.Provider a(Context context) {
    return new a(context);
  }

  @Override
  public Object get() {
    return g.a(a);
  }
}
