/*
 * Plain holder for a message's media: url, width, height, type and key.
 */
package com.baijiayun.brtm.models.imodels;

public class BRTMMessageDataModel {
    public String url;
    public int width;
    public int height;
    public String type;
    /**
     * type: 图片/语音 key
     * */
    public String key;
}
