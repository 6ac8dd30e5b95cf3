package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class g implements ComponentFactory {
  private final String a;
  private final h.a b;

  private g(String key, h.a extractor) {
    this.a = key;
    this.b = extractor;
  }

  public static ComponentFactory b(String key, h.a extractor) {
    return new g(key, extractor);
  }

  @Override
  public Object create(final ComponentContainer container) {
    Context context = container.get(Context.class);
    // The extractor runs on every creation with the container's Context, and its result is passed
    // along with the fixed key.
    return f_2.a(a, b.a(context));
  }
}
