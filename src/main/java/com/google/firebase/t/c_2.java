package com.google.firebase.t;

import java.util.concurrent.ThreadFactory;

final class c_2 implements ThreadFactory {
  /**
   * One shared factory, so every thread it creates carries the same name.
   */
  private static final c_2 a = new c_2();

  private c_2() {}

  public static ThreadFactory a() {
    return a;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "heartbeat-information-executor");
  }
}
