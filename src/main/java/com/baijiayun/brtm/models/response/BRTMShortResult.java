package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMDataModel;

import e.e.b.e0.b_2;

/**
 * desc   : 服务器返回的数据
 */
public class BRTMShortResult<T> extends BRTMDataModel {


    /**
     * The server's code ends up in errNo and msg in message; data takes the caller's type T.
     */
    @b_2("code")
    public int errNo;
    @b_2("msg")
    public String message;

    @b_2("data")
    public T data;

}
