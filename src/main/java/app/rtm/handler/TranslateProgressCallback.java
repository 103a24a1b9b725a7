/*
 * Turns the short result of a translate-progress query into a progress model for one file id and
 * hands it to the callback. A JSON null result gives a model built here with progress -1 and this
 * fid. Any other result is read as an object keyed by fid, and that entry is parsed into the
 * model.
 */
package app.rtm.handler;

import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

public final class TranslateProgressCallback implements Consumer<BRTMShortResult> {

    public final String fid;
    public final IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback;

    public TranslateProgressCallback(String fid, IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback) {
        this.fid = fid;
        this.callback = callback;
    }

    @Override
    public void accept(BRTMShortResult result) {
        BRTMDocTranslateProgressModel progressModel = null;
        // A JSON null result carries no progress; report -1 for this file.
        if (result.data instanceof JsonNull) {
            progressModel = new BRTMDocTranslateProgressModel();
            progressModel.progress = -1;
            progressModel.fid = fid;
        } else {
            // For example, fid "7" reads data.get("7"). If that key is absent, get returns null
            // and getAsJsonObject throws, so the callback is not reached.
            progressModel = BRTMJsonUtils.parseJsonObject(((JsonObject) result.data).get(fid).getAsJsonObject(), BRTMDocTranslateProgressModel.class);
        }
        callback.onResponse(progressModel);
    }
}
