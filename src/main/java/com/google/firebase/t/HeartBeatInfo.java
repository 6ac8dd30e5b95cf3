package com.google.firebase.t;

/**
 * Tells which heartbeats are due for an app id.
 */
public interface HeartBeatInfo {
  enum HeartBeat {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }

  HeartBeat getHeartBeatCode(String heartbeatTag);
}
