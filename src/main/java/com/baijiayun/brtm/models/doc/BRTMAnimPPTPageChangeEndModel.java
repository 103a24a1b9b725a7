/*
 * Gson model of the state after an animated PPT page change: the document id, page and step,
 * display width and height, and whether a previous or next page and step exist. The snake_case
 * keys map to camelCase fields through SerializedName, while page, step, width and height keep
 * their own names. It does not extend BRTMDataModel, so it stands apart from the other document
 * models.
 */
package com.baijiayun.brtm.models.doc;

import com.google.gson.annotations.SerializedName;

public class BRTMAnimPPTPageChangeEndModel {
    @SerializedName("doc_id")
    public String docId;

    public int page;

    public int step;

    public int width;

    public int height;

    @SerializedName("has_prev_page")
    public boolean hasPrevPage;

    @SerializedName("has_next_page")
    public boolean hasNextPage;

    @SerializedName("has_prev_step")
    public boolean hasPrevStep;

    @SerializedName("has_next_step")
    public boolean hasNextStep;

    @SerializedName("is_step_change")
    public boolean isStepChange;

    @SerializedName("use_relative_page")
    public boolean useRelativePage;

    @Override
    public String toString() {
        // Joins every field into one string, handy when printing the model.
        return "LPAnimPPTPageChangeEndModel{" +
                "docId='" + docId + '\'' +
                ", page=" + page +
                ", step=" + step +
                ", width=" + width +
                ", height=" + height +
                ", hasPrevPage=" + hasPrevPage +
                ", hasNextPage=" + hasNextPage +
                ", hasPrevStep=" + hasPrevStep +
                ", hasNextStep=" + hasNextStep +
                ", isStepChange=" + isStepChange +
                ", useRelativePage=" + useRelativePage +
                '}';
    }
}
