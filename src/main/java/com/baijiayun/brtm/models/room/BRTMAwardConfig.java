package com.baijiayun.brtm.models.room;

import e.e.b.e0.b_2;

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

    /**
     * The key is compared against the AWARD_TYPE_KEY_* constants above.
     */
    @b_2("key")
    public String key;
    @b_2("name")
    public String name;
    /**
     * This is an int flag rather than a boolean, and it is 0 when absent.
     */
    @b_2("enable")
    public int isEnable;
    @b_2("logo")
    public String logoUrl;
    @b_2("picture")
    public String picUrl;

}
