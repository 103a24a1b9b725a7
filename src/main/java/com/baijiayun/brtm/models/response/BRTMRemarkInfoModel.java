/*
 * Gson-mapped remark payload: the JSON "list" array fills remark, and each element carries a page
 * string and its remark text.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc   : 备注信息
 */
public class BRTMRemarkInfoModel extends BRTMDataModel {

    @SerializedName("list")
    public List<BRTMRemarkModel> remark;


    public class BRTMRemarkModel extends BRTMDataModel {
        public String page;
        public String remark;
    }
}
