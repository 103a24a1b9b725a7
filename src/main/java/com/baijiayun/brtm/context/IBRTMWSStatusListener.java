package com.baijiayun.brtm.context;

/**
 * Told when a socket server gives up connecting.
 */
public interface IBRTMWSStatusListener {
    /**
     * Takes no arguments, so no cause or server reaches the listener.
     */
    void onFailure();
}
