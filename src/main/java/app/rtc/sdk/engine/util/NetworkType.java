/*
 * Connection kinds a network check can report, including unknown and none.
 */
package app.rtc.sdk.engine.util;

public enum NetworkType {
    NETWORK_WIFI, NETWORK_5G, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_ETHERNET, NETWORK_UNKNOWN, NETWORK_NO
}
