/*
 * Finishes a document upload. It reads the converted document's image details from the server's
 * short result and builds a document model from them plus the upload's file id, extension and
 * name. It then asks the room server to add the document and reports the model to the callback. If
 * parsing yields null, neither the room server nor the callback is called.
 */
package app.rtm.handler;

import android.text.TextUtils;

import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocExtraModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentImageModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

public final class DocUploadHandler implements Consumer<BRTMShortResult> {

    public final BRTMDocumentViewModel viewModel;
    public final BRTMUploadDocModel uploadModel;
    public final IBRTMResponseCallback callback;

    public DocUploadHandler(BRTMDocumentViewModel viewModel, BRTMUploadDocModel uploadModel, IBRTMResponseCallback callback) {
        this.viewModel = viewModel;
        this.uploadModel = uploadModel;
        this.callback = callback;
    }

    @Override
    public void accept(BRTMShortResult result) {
        // The result maps the file id to an array whose first entry describes the converted document.
        BRTMDocumentImageModel imageModel = BRTMJsonUtils.parseJsonObject(((JsonObject) result.data)
                .get(String.valueOf(uploadModel.fileId)).getAsJsonArray().get(0).getAsJsonObject(), BRTMDocumentImageModel.class);
        if (imageModel != null) {
            BRTMDocumentModel docModel = new BRTMDocumentModel();
            // The number is the file id as a string, which is the same key used to look up the
            // result; for example, fileId 42 gives "42".
            docModel.number = String.valueOf(uploadModel.fileId);
            docModel.ext = uploadModel.fext;
            docModel.name = uploadModel.name;
            BRTMDocExtraModel extraModel = new BRTMDocExtraModel();
            // A new document starts on page 0 and step 0, and is visible (1).
            extraModel.page = 0;
            extraModel.step = 0;
            extraModel.visible = 1;
            docModel.extraModel = extraModel;
            // Page size, page count, URL prefix and the isDoc flag are copied unchanged from the
            // converted image details.
            BRTMDocumentModel.BRTMDocPageInfoModel pageInfoModel = new BRTMDocumentModel.BRTMDocPageInfoModel();
            pageInfoModel.width = imageModel.width;
            pageInfoModel.height = imageModel.height;
            pageInfoModel.totalPages = imageModel.totalPages;
            pageInfoModel.urlPrefix = imageModel.urlPrefix;
            pageInfoModel.isDoc = imageModel.isDoc;
            docModel.pageInfoModel = pageInfoModel;
            docModel.remarkInfo = imageModel.remarkInfo;
            // The PPT URL is copied only when it is non-empty, so a null or empty value leaves
            // docModel.pptUrl unset.
            if (!TextUtils.isEmpty(imageModel.pptHtmlUrl)) {
                docModel.pptUrl = imageModel.pptHtmlUrl;
            }
            // The add request goes to the room server before the callback is told, so the callback
            // sees the model only after the add has been requested.
            viewModel.getLPSDKContext().getRoomServer().requestDocAdd(docModel);
            callback.onResponse(docModel);
        }
    }
}
