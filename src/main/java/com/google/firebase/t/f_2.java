package com.google.firebase.t;

/**
 * Tells which heartbeats are due for an app id.
 */
public interface f_2 {
  enum a {
    NONE,
    SDK,
    GLOBAL,
    COMBINED
  }

  a a(String heartbeatTag);
}
