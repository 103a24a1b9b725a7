/*
 * Gson model of a document transcoding progress report. It holds an error type and message, the
 * current, total and progress counts, a ppt status, and timestamps kept as strings.
 */
package com.baijiayun.brtm.models.doc;

import com.google.gson.annotations.SerializedName;

public class BRTMDocTranslateProgressModel {
    @SerializedName("error_type")
    public int errorType;
    @SerializedName("current")
    public int current;
    @SerializedName("fid")
    public String fid;
    @SerializedName("first_recv_time")
    public String firstRevTime;
    @SerializedName("last_recv_time")
    public String lastRevTime;

    @SerializedName("error_msg")
    public String errMsg;

    /**
     * Builds a report that carries only an error; every other field keeps its default of zero or
     * null.
     */
    public BRTMDocTranslateProgressModel(int errorType, String errMsg) {
        this.errorType = errorType;
        this.errMsg = errMsg;
    }

    public BRTMDocTranslateProgressModel() {
    }

    @SerializedName("ppt_status")
    public int pptStatus;
    @SerializedName("progress")
    public int progress;
    @SerializedName("start_transcode_time")
    public String startTranscodeTime;
    @SerializedName("total")
    public int total;
}
