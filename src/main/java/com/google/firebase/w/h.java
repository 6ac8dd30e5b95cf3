/*
 * Two ways to add a LibraryVersion to the container's set of them. create fixes the version string
 * up front. fromContext declares a required Context and leaves extraction to g when the component
 * is created. VersionExtractor is the one-method hook that turns an input into a version string.
 */
package com.google.firebase.w;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {
  public static Component<?> create(String heartbeatTag, String versionName) {
    return Component.intoSet(
        LibraryVersion.create(heartbeatTag, versionName), LibraryVersion.class);
  }

  public static Component<?> fromContext(
      String heartbeatTag, VersionExtractor<Context> extractor) {

    Component.Builder<LibraryVersion> builder = Component.intoSetBuilder(LibraryVersion.class);
    // Declared because g reads Context from the container when it builds the LibraryVersion.
    builder.add(Dependency.required(Context.class));
    builder.factory(g.of(heartbeatTag, extractor));

    return builder.build();
  }

  public interface VersionExtractor<T> {

    public String extract(T input);
  }
}
