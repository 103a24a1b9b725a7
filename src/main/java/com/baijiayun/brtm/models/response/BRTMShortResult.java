/*
 * Generic wrapper for a server reply: the JSON code becomes errNo, msg becomes message, and data
 * is parsed as type T. Gson needs the full parameterized type to fill data as T.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : 服务器返回的数据
 */
public class BRTMShortResult<T> extends BRTMDataModel {


    @SerializedName("code")
    public int errNo;
    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public T data;

}
