/*
 * Supplies one shared ThreadFactory that names every thread it creates
 * heartbeat-information-executor. The private constructor leaves getInstance as the only way to
 * obtain it.
 */
package com.google.firebase.t;

import java.util.concurrent.ThreadFactory;

final class HeartBeatThreadFactory implements ThreadFactory {
  private static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

  private HeartBeatThreadFactory() {}

  public static ThreadFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
