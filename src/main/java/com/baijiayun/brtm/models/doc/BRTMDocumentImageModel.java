/*
 * Gson model of an uploaded document's image info: name, page count, width and height, url and
 * url_prefix, the file id under fid, and per-page remark text in remark_info. Each field maps one
 * to one to a snake_case key; is_new_oss is read as an int and use_short_url as a string.
 */
package com.baijiayun.brtm.models.doc;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BRTMDocumentImageModel {

    @SerializedName("is_new_oss")
    public int isNewOss;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("height")
    public int height;
    @SerializedName("use_short_url")
    public String useShortUrl;
    @SerializedName("is_doc")
    public boolean isDoc;
    @SerializedName("ppt_html_url")
    public String pptHtmlUrl;
    @SerializedName("fid")
    public String fileId;
    @SerializedName("sn")
    public String sn;
    @SerializedName("url_prefix")
    public String urlPrefix;
    @SerializedName("width")
    public int width;
    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;
}
