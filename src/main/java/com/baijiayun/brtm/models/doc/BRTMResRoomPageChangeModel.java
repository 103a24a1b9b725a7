/*
 * Room message naming the document, page, page id and step being shown. convert builds one from a
 * BRTMDocModel. equals and hashCode cover all four fields, so two messages match only when
 * document, page, page id and step all agree.
 */
package com.baijiayun.brtm.models.doc;

import android.os.Build;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.baijiayun.brtm.util.BRTMUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class BRTMResRoomPageChangeModel extends BRTMResRoomModel {

    @SerializedName("doc_id")
    public String docId;

    @SerializedName("page")
    public int page;

    @SerializedName("page_id")
    public int pageId;

    @SerializedName("step")
    public int step;

    public static BRTMResRoomPageChangeModel convert(BRTMDocModel docModel) {
        BRTMResRoomPageChangeModel pageChangeModel = new BRTMResRoomPageChangeModel();
        pageChangeModel.docId = docModel.docId;
        pageChangeModel.page = docModel.index;
        // pageId is copied only for the whiteboard document, while other documents keep 0, and
        // step stays 0 here; docModel.docId must be non-null for this call.
        if (pageChangeModel.docId.equals(BRTMConstants.WHITEBOARD_DOC_ID)) {
            pageChangeModel.pageId = docModel.pageId;
        }
        return pageChangeModel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BRTMResRoomPageChangeModel that = (BRTMResRoomPageChangeModel) o;
        return page == that.page &&
                step == that.step &&
                pageId == that.pageId &&
                BRTMUtils.equals(docId, that.docId);
    }

    @Override
    public int hashCode() {
        // From KitKat on, the four fields are hashed together as an array. Below it, docId's hash
        // is summed with the three ints, a path that needs docId to be non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Arrays.hashCode(new Object[]{docId, page, step, pageId});
        } else {
            return docId.hashCode() + page + step + pageId;
        }
    }
}
