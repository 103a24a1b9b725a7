/*
 * Gson model of the login reply that hands out server addresses. It carries the room and chat
 * servers, their parent servers and proxy lists, the uplink and downlink lists, CDN domains keyed
 * by integer, and WebRTC settings.
 */
package com.baijiayun.brtm.models.room;

import com.baijiayun.brtm.models.BRTMDataModel;
import com.baijiayun.brtm.models.BRTMIpAddress;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class BRTMLoginModel extends BRTMDataModel {


    @SerializedName("base")
    public int base;
    @SerializedName("id")
    public String userId;
    @SerializedName("room_server")
    public BRTMIpAddress roomServer;
    @SerializedName("chat_server")
    public BRTMIpAddress chatServer;
    /**
     * A TreeMap keeps CDN entries sorted by their integer key, so iteration runs from the lowest
     * key upward.
     */
    @SerializedName("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;
    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("parent_room_server")
    public BRTMIpAddress parentRoomServer;
    @SerializedName("parent_chat_server")
    public BRTMIpAddress parentChatServer;
    /**
     * Has no annotation, so Gson fills it from the JSON key message_type, which matches the field
     * name.
     */
    public String message_type;
    @SerializedName("proxy_room_server_list")
    public ArrayList<BRTMIpAddress> roomServerProxyList;
    @SerializedName("proxy_chat_server_list")
    public ArrayList<BRTMIpAddress> chatServerProxyList;
    /**
     * Kept as an untyped map, so Gson supplies generic values here: numbers arrive as Double and
     * nested objects as maps.
     */
    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("webrtc_signal_uri")
    public String webRTCSignalUrl;
    @SerializedName("downlink_server_list")
    public ArrayList<BRTMIpAddress> downlinkServerList;
    @SerializedName("uplink_server_list")
    public ArrayList<BRTMIpAddress> uplinkServerList;

    /***cdn加速**/
    public static class LPNetworkCDN {
        /**
         * Push and pull domains of one CDN entry.
         */
        public String push;
        public String pull;
    }
}
