/*
 * Holds a reconnect attempt limit and the interval in milliseconds between attempts, which native
 * code reads through the annotated getters. The constructor and setters store values without range
 * checks, so zero or negative numbers pass through unchanged. The setters change this same object
 * rather than producing a new one.
 */
package org.dalsano.webrtc.sdk.bean;

import org.dalsano.webrtc.CalledByNative;

public class VloudConnectConfig {
    private int reconnectCountLimit;
    private int reconnectIntervalMs;

    public VloudConnectConfig(int reconnectCountLimit, int reconnectIntervalMs) {
        this.reconnectCountLimit = reconnectCountLimit;
        this.reconnectIntervalMs = reconnectIntervalMs;
    }

    @CalledByNative
    public int getReconnectCountLimit() {
        return reconnectCountLimit;
    }

    @CalledByNative
    public int getReconnectIntervalMs() {
        return reconnectIntervalMs;
    }

    public void setReconnectCountLimit(int reconnectCountLimit) {
        this.reconnectCountLimit = reconnectCountLimit;
    }

    public void setReconnectIntervalMs(int reconnectIntervalMs) {
        this.reconnectIntervalMs = reconnectIntervalMs;
    }
}
