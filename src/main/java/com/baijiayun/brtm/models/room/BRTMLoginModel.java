package com.baijiayun.brtm.models.room;

import com.baijiayun.brtm.models.BRTMDataModel;
import com.baijiayun.brtm.models.BRTMIpAddress;

import e.e.b.e0.b_2;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * This holds the server addresses handed out at login: main, parent, proxy, uplink and downlink.
 */
public class BRTMLoginModel extends BRTMDataModel {


    @b_2("base")
    public int base;
    @b_2("id")
    public String userId;
    @b_2("room_server")
    public BRTMIpAddress roomServer;
    @b_2("chat_server")
    public BRTMIpAddress chatServer;
    /**
     * A TreeMap keeps the CDN entries ordered by ascending integer key, so iteration starts at the
     * smallest key.
     */
    @b_2("cdn_domain")
    public TreeMap<Integer, LPNetworkCDN> cdnDomains;
    @b_2("user_ip")
    public String userIp;
    @b_2("parent_room_server")
    public BRTMIpAddress parentRoomServer;
    @b_2("parent_chat_server")
    public BRTMIpAddress parentChatServer;
    /**
     * This field has no annotation, unlike its neighbours.
     */
    public String message_type;
    @b_2("proxy_room_server_list")
    public ArrayList<BRTMIpAddress> roomServerProxyList;
    @b_2("proxy_chat_server_list")
    public ArrayList<BRTMIpAddress> chatServerProxyList;
    /**
     * This is left as an untyped map, so its values must be cast by whoever reads them.
     */
    @b_2("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @b_2("webrtc_signal_uri")
    public String webRTCSignalUrl;
    @b_2("downlink_server_list")
    public ArrayList<BRTMIpAddress> downlinkServerList;
    @b_2("uplink_server_list")
    public ArrayList<BRTMIpAddress> uplinkServerList;

    /***cdn加速**/
    public static class LPNetworkCDN {
        public String push;
        public String pull;
    }
}
