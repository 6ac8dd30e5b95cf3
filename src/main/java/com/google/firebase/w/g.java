/*
 * Component factory that produces a LibraryVersion when the container creates the component. It
 * reads the Context from the container, runs the stored VersionExtractor on it, and pairs the
 * result with the stored name. h.fromContext installs it.
 */
package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.w.h.VersionExtractor;

final class g implements ComponentFactory {
  private final String sdkName;
  private final VersionExtractor extractor;

  private g(String key, VersionExtractor extractor) {
    this.sdkName = key;
    this.extractor = extractor;
  }

  public static ComponentFactory of(String key, VersionExtractor extractor) {
    return new g(key, extractor);
  }

  @Override
  public Object create(final ComponentContainer container) {
    Context context = container.get(Context.class);
    return LibraryVersion.create(sdkName, extractor.extract(context));
  }
}
