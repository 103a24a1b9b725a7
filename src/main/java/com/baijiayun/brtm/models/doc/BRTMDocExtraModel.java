/*
 * Gson model of a document's extra display state: x and y as floats, page and step, visible as an
 * int, fullscreen, and scroll_top kept as a string.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

public class BRTMDocExtraModel extends BRTMDataModel {

    @SerializedName("x")
    public float x;

    @SerializedName("y")
    public float y;

    @SerializedName("page")
    public int page;

    @SerializedName("step")
    public int step;

    @SerializedName("visible")
    public int visible;

    @SerializedName("fullscreen")
    public boolean fullscreen;

    @SerializedName("scroll_top")
    public String scrollTop;
}
