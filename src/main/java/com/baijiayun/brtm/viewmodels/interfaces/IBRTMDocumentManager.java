/*
 * Contract for managing documents and configuring the whiteboard. It covers uploading a file, then
 * querying the transferred document, its conversion progress and its remarks through response
 * callbacks. It also deletes documents and lists them by id, and sets the whiteboard's scale type,
 * background image, aspect ratio and laser bitmap. A destroy call ends its use.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;

import rxnet.http.HttpCallback;

import java.util.List;

public interface IBRTMDocumentManager {

    /**
     * Returns an error value instead of throwing; progress and results go through the callback.
     */
    BRTMError uploadDocument(String filePath, boolean isDynamicPPT, HttpCallback callback);

    /**
     * The query methods return void, so their results arrive only through the
     * IBRTMResponseCallback argument.
     */
    void requestTransferredDocument(BRTMUploadDocModel model, IBRTMResponseCallback<BRTMDocumentModel> callback);

    void requestDocumentTransferProgress(String fileId, IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback);

    void requestDocumentRemark(String docId, IBRTMResponseCallback<BRTMRemarkInfoModel> callback);

    /**
     * 移除文档
     */
    void requestDocumentDelete(String docId);

    /**
     * 获取文档List
     */
    List<BRTMDocModel> getDocumentList(String documentId);

    /**
     * Takes the platform's ImageView.ScaleType values, such as FIT_CENTER or CENTER_CROP.
     */
    void setWhiteboardScaleType(ImageView.ScaleType scaleType);

    void setWhiteboardBackgroundImageUrl(String url);

    void setWhiteboardAspectRation(float aspectRation);

    void setLaserBitmap(Bitmap bitmap);

    void destroy();
}
