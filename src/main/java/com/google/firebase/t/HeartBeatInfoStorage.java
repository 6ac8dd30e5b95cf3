package com.google.firebase.t;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Heartbeat store, one per process, kept in SharedPreferences. A heartbeat is due when none was
 * recorded or the last one is at least a day old; asking records the time when it is due.
 */
class HeartBeatInfoStorage {
  private static final String GLOBAL_HEARTBEAT_TAG = "fire-global";
  private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
  private static HeartBeatInfoStorage instance;
  private final SharedPreferences sharedPreferences;

  private HeartBeatInfoStorage(Context context) {
    this.sharedPreferences =
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  static synchronized HeartBeatInfoStorage getInstance(Context context) {
    if (instance == null) {
      instance = new HeartBeatInfoStorage(context);
    }
    return instance;
  }

  synchronized boolean shouldSendSdkHeartBeat(String heartbeatTag, long millis) {
    if (!sharedPreferences.contains(heartbeatTag)
        || millis - sharedPreferences.getLong(heartbeatTag, -1) >= ONE_DAY_MILLIS) {
      sharedPreferences.edit().putLong(heartbeatTag, millis).apply();
      return true;
    }
    return false;
  }

  synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return shouldSendSdkHeartBeat(GLOBAL_HEARTBEAT_TAG, millis);
  }
}
