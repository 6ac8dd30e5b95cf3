package com.google.firebase.t;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat store, one per process, kept in SharedPreferences. A heartbeat is due when none was
 * recorded or the last one is at least a day old; asking records the time when it is due.
 */
class g {
  private static final String b = "fire-global";
  private static final long c = 24 * 60 * 60 * 1000L;
  private static g d;
  private final SharedPreferences a;

  private g(Context context) {
    this.a = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static synchronized g a(Context context) {
    if (d == null) {
      d = new g(context);
    }
    return d;
  }

  synchronized boolean d(String heartbeatTag, long millis) {
    if (!a.contains(heartbeatTag) || millis - a.getLong(heartbeatTag, -1) >= c) {
      a.edit().putLong(heartbeatTag, millis).apply();
      return true;
    }
    return false;
  }

  synchronized boolean c(long millis) {
    return d(b, millis);
  }
}
