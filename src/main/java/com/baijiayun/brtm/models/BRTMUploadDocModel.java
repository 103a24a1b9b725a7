/*
 * Uploaded document data mapped by Gson: name, sn, width, height, size, extension, key and url,
 * with the file id read from "fid" as a long.
 */
package com.baijiayun.brtm.models;

import com.google.gson.annotations.SerializedName;

public class BRTMUploadDocModel {
    @SerializedName("name")
    public String name;
    @SerializedName("sn")
    public String sn;
    @SerializedName("height")
    public int height;
    @SerializedName("fid")
    public long fileId;
    @SerializedName("width")
    public int width;
    @SerializedName("size")
    public long size;
    @SerializedName("fext")
    public String fext;
    @SerializedName("key")
    public String key;
    @SerializedName("url")
    public String url;
}
