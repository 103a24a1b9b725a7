/*
 * Gson model of one award entry: a key, a display name, an int enable flag, and logo and picture
 * URLs. The three constants name the praise, flower and cup key values.
 */
package com.baijiayun.brtm.models.room;

import com.google.gson.annotations.SerializedName;

/**
 * 奖品配置
 */
public class BRTMAwardConfig {
    //大拇指
    public static final String AWARD_TYPE_KEY_PRAISE = "praise";
    //花
    public static final String AWARD_TYPE_KEY_FLOWER = "flower";
    //奖杯
    public static final String AWARD_TYPE_KEY_CUP = "cup";

    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    @SerializedName("enable")
    public int isEnable;
    @SerializedName("logo")
    public String logoUrl;
    @SerializedName("picture")
    public String picUrl;

}
