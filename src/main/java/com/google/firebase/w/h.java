package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {
  public static Component<?> a(String heartbeatTag, String versionName) {
    // The value is fixed up front, so no dependency is declared.
    return Component.intoSet(f_2.a(heartbeatTag, versionName), f_2.class);
  }

  public static Component<?> b(
      String heartbeatTag, a<Context> extractor) {

    // Context is declared because the factory in g reads it from the container.
    Component.Builder<f_2> builder = Component.intoSetBuilder(f_2.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(g.b(heartbeatTag, extractor));

    return builder.build();
  }

  /**
   * Turns an input into a string. With Context, that happens only when the component is created.
   */
  public interface a<T> {

    public String a(T input);
  }
}
