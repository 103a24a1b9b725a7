/*
 * Gson model of a whole document as the server sends it. It carries identity, file size, extra
 * display state, per-page remarks and a nested page info block with the image URL data.
 * BRTMDocModel.transfer reads pageInfoModel directly, so that block must be present before
 * converting. Two documents count as equal when their number strings match, and hashCode follows
 * the same rule.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BRTMDocumentModel extends BRTMDataModel {

    @SerializedName("ext")
    public String ext;
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("number")
    public String number;
    @SerializedName("page_id")
    public int pageId;
    @SerializedName("page_info")
    public BRTMDocPageInfoModel pageInfoModel;
    @SerializedName("ppt_url")
    public String pptUrl;
    @SerializedName("size")
    public long size;
    @SerializedName("extra")
    public BRTMDocExtraModel extraModel;
    /**
     * key存储页码(从0开始)，value存储备注信息
     */
    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;
    @SerializedName("page_list")
    public PageListItem[] pageList;

    @Override
    public boolean equals(Object obj) {
        // Only number is compared; the other document's number must be non-null, because equals is
        // called on it.
        if (obj instanceof BRTMDocumentModel) {
            BRTMDocumentModel documentModel = (BRTMDocumentModel) obj;
            return documentModel.number.equals(this.number);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes number alone, to match equals; a null number hashes to 0.
        return number == null ? 0 : number.hashCode();
    }

    /**
     * Page layout block: BRTMDocModel builds page image URLs from urlPrefix, or takes url as a
     * whole for a single page.
     */
    public static class BRTMDocPageInfoModel extends BRTMDataModel {

        @SerializedName("is_h5_doc")
        public boolean isH5Doc;
        @SerializedName("url_prefix")
        public String urlPrefix;
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("is_doc")
        public boolean isDoc;
        @SerializedName("url")
        public String url;
        @SerializedName("height")
        public float height;
        @SerializedName("width")
        public float width;
        @SerializedName("page_ids")
        public int[] pageIds;
    }

    /**
     * A per-page entry holding its own image url and integer size.
     */
    public static class PageListItem {
        public String url;
        public int width;
        public int height;
    }
}
