package com.google.firebase.t;

/**
 * A heartbeat consumer; the heartbeat component asks the container for the set of them.
 */
public interface HeartBeatConsumer {
}
