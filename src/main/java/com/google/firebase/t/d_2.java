/*
 * Registers a HeartBeatInfo component and decides which heartbeat kind an app should report.
 * component declares the Context and HeartBeatConsumer-set dependencies and builds the object from
 * them. The package constructor wraps storage access in a Lazy around the provider from a and
 * builds a one-thread executor, then hands both to the second constructor. getHeartBeatCode asks
 * storage two questions with one timestamp and folds the answers into one of four HeartBeat
 * values.
 */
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

public class d_2 implements HeartBeatInfo {
  private static final ThreadFactory THREAD_FACTORY = HeartBeatThreadFactory.getInstance();
  private com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider;
  private final Executor backgroundExecutor;

  /* package */ d_2(
      final Context context, final Set<HeartBeatConsumer> heartbeatListeners) {
    // Zero core threads and at most one thread: tasks run one at a time on a thread from
    // HeartBeatThreadFactory, the unbounded queue holds the rest, and the idle thread ends after
    // 30 seconds.
    this(
        new Lazy(a.of(context)),
        heartbeatListeners,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY));
  }

  /* package */ d_2(
      com.google.firebase.inject.Provider<HeartBeatInfoStorage> heartbeatStorageProvider,
      Set<HeartBeatConsumer> heartbeatListeners,
      Executor executor) {
    this.storageProvider = heartbeatStorageProvider;
    this.backgroundExecutor = executor;
  }

  public static Component<HeartBeatInfo> component() {

    Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(HeartBeatConsumer.class));
    // The factory reads Context and the HeartBeatConsumer set from the container, which is why
    // both are declared as dependencies above.
    builder.factory(container ->
        new d_2(container.get(Context.class), container.setOf(HeartBeatConsumer.class)));

    return builder.build();
  }

  @Override
  public HeartBeat getHeartBeatCode(String appId) {
    // One timestamp is read and passed to both checks, so both judge against the same instant.
    long currentTime = System.currentTimeMillis();
    boolean shouldSendSdkHeartbeat =
        storageProvider.get().shouldSendSdkHeartBeat(appId, currentTime);
    boolean shouldSendGlobalHeartbeat =
        storageProvider.get().shouldSendGlobalHeartBeat(currentTime);

    // Both true gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither gives
    // NONE; for example, SDK false and global true returns GLOBAL.
    if (shouldSendSdkHeartbeat && shouldSendGlobalHeartbeat) return HeartBeat.COMBINED;
    if (shouldSendGlobalHeartbeat) return HeartBeat.GLOBAL;
    if (shouldSendSdkHeartbeat) return HeartBeat.SDK;

    return HeartBeat.NONE;
  }
}
