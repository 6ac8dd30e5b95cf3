package com.google.firebase.t;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
  private static final ThreadFactory c = c_2.a();
  private com.google.firebase.inject.Provider<g> a_4;
  private final Executor b;

  /* package */ d_2(
      final Context context, final Set<e_2> heartbeatListeners) {
    // With zero core threads and a maximum of one, queued tasks run one at a time, and the thread
    // ends after 30 idle seconds.
    this(
        new Lazy(com.google.firebase.t.a.a(context)),
        heartbeatListeners,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            c));
  }

  /* package */ d_2(
      com.google.firebase.inject.Provider<g> heartbeatStorageProvider,
      Set<e_2> heartbeatListeners,
      Executor executor) {
    this.a_4 = heartbeatStorageProvider;
    this.b = executor;
  }

  public static Component<f_2> b() {

    Component.Builder<f_2> builder = Component.builder(f_2.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(e_2.class));
    // The factory reads Context and the e_2 set from the container, which is why both are declared
    // as dependencies above.
    builder.factory(container -> new d_2(container.get(Context.class), container.setOf(e_2.class)));

    return builder.build();
  }

  @Override
  public f_2.a a(String appId) {
    // Both checks get the same timestamp, so they judge the same instant.
    long currentTime = System.currentTimeMillis();
    boolean shouldSendSdkHeartbeat =
        a_4.get().d(appId, currentTime);
    boolean shouldSendGlobalHeartbeat =
        a_4.get().c(currentTime);

    // Both being due gives COMBINED. Otherwise GLOBAL wins over SDK.
    if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) return f_2.a.COMBINED;
    if (shouldSendGlobalHeartbeat) return f_2.a.GLOBAL;
    if (shouldSendSdkHeartbeat) return f_2.a.SDK;

    return f_2.a.NONE;
  }
}
