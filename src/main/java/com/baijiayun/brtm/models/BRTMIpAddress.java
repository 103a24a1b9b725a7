/*
 * Address model read from the JSON keys "ip" and "port"; getAll joins them into one host:port
 * string.
 */
package com.baijiayun.brtm.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class BRTMIpAddress extends BRTMDataModel {

    public String url;
    @SerializedName("ip")
    public String ipAddr;
    @SerializedName("port")
    public int port;

    public BRTMIpAddress() {
    }

    public BRTMIpAddress(String ipAddr, int port) {
        this.port = port;
        this.ipAddr = ipAddr;
    }

    /**
     * Leaves out missing parts: an ip of host with port 0 gives "host", and an empty ip with port
     * 80 gives ":80".
     */
    public String getAll() {
        final StringBuilder addr = new StringBuilder();
        if (!TextUtils.isEmpty(ipAddr)) {
            addr.append(ipAddr);
        }
        if (port > 0) {
            addr.append(":");
            addr.append(port);
        }
        return addr.toString();
    }


}
