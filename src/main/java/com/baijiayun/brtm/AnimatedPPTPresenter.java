/*
 * Bridges an animated PPT web page hosted in the view with the SDK's document view model. Messages
 * from the page arrive in onJSCallBack. Each is answered at once with an rs_receive or ms_receive
 * payload built from SDK context data, forwarded to the server through sendJsCommand, or turned
 * into a listener callback. Server messages from the view model's JS command stream reach
 * dispatchMessage on the main thread. They refresh the cached user-active message and document
 * list, and some are wrapped as rs_receive and pushed back into the page. The docId field filters
 * page changes, and pageChangeInSync gates page triggers coming from the page.
 */
package com.baijiayun.brtm;

import android.text.TextUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTJSWrapperModel;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class AnimatedPPTPresenter implements BRTMAnimatedPPTContract.Presenter {

    private BRTMAnimatedPPTContract.View view;

    /**
     * Single subscription to the view model's JS command stream, set by subscribe and disposed in
     * destroy.
     */
    private Disposable subscription;

    private BRTMDocumentViewModel documentVM;
    /**
     * Cached room document list sent to the page on doc_all_req. It is replaced when a doc_all_res
     * arrives, reread from the view model on doc_add, doc_del and in every sendToWeb, and edited
     * in place by page_add, page_del and setDocId.
     */
    private BRTMResRoomDocAllModel docAllRes;

    private BRTMAnimPPTListener listener;
    /**
     * Document the page shows; when null or empty, every page_change from the server passes the
     * filter in isDocMatch.
     */
    private String docId;

    /**
     * Raw JSON of the latest user_active_res from the server, replayed to the page on
     * user_active_req; null until one arrives.
     */
    private String userActiveMessage;

    /**
     * When false, page_change_trigger messages from the page are dropped instead of forwarded;
     * other rs_send messages still go out.
     */
    private boolean pageChangeInSync = true;
    private BRTMSDKContextImpl sdkContext;

    public AnimatedPPTPresenter(BRTMAnimatedPPTContract.View view, BRTMSDKContextImpl sdkContext) {
        this.view = view;
        this.sdkContext = sdkContext;
        documentVM = sdkContext.getDocumentVM();
        docAllRes = documentVM.getDocAllRes();
        // Subscribes at once, so server messages are dispatched from construction until destroy.
        subscribe();
    }

    @Override
    public void subscribe() {

        // observeOn the main thread keeps dispatchMessage and its calls into the view on the UI
        // thread.
        subscription = documentVM
                .getObservableOfJSCommandNotifier()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dispatchMessage);
    }

    @Override
    public void destroy() {
        // After this, sendToWeb skips the page because it checks view for null, and page
        // notifications find no listener.
        sdkContext = null;
        view = null;
        listener = null;
        BRTMRxUtils.dispose(subscription);
    }

    @Override
    public void onJSCallBack(String message) {
        BRTMLogger.e("onJSCallBack " + message);
        // Any parse failure, missing key or null reference inside this block is caught below, and
        // the message is then dropped without a reply.
        try {
            // log 消息暂时不封装到实体类中
            JSONObject originInfoJson = new JSONObject(message);
            String nameKey = "name";
            // A "log" message from the page is taken as the signal that the page is connected, and
            // nothing else is done with it.
            if ("log".equals(originInfoJson.getString(nameKey))) {
                view.onClassRoomConnect();
                return;
            }

            BRTMAnimPPTJSWrapperModel jsWrapperModel = BRTMJsonUtils
                    .parseString(message, BRTMAnimPPTJSWrapperModel.class);
            if (jsWrapperModel.data.get("use_relative_page") != null) {
                jsWrapperModel.data.get("use_relative_page").getAsInt();
            }
            switch (jsWrapperModel.name) {
                case "ms_send":
                    // Answers the page's server info request with the master server info from the
                    // SDK context, sent under the name ms_receive.
                    if ("server_info_req".equals(jsWrapperModel.data.get("message_type").getAsString())) {
                        BRTMAnimPPTJSWrapperModel serverInfoResponseModel = new BRTMAnimPPTJSWrapperModel();
                        serverInfoResponseModel.name = "ms_receive";
                        serverInfoResponseModel.data = BRTMJsonUtils
                                .toJsonObject(sdkContext.getMasterServerInfo());
                        view.callJS(BRTMJsonUtils.toString(serverInfoResponseModel));
                    }
                    break;

                case "rs_send":
                    String messageType = jsWrapperModel.data.get("message_type").getAsString();
                    // Login, user-active and document-list requests from the page are answered
                    // locally from cached data rather than sent to the server.
                    if ("login_req".equals(messageType)) {
                        BRTMAnimPPTJSWrapperModel loginResponse = new BRTMAnimPPTJSWrapperModel();
                        loginResponse.name = "rs_receive";
                        loginResponse.data = BRTMJsonUtils.toJsonObject(sdkContext.getRoomLoginModel());
                        view.callJS(BRTMJsonUtils.toString(loginResponse));
                    } else if ("user_active_req".equals(messageType)) {
                        BRTMAnimPPTJSWrapperModel userActiveResponse = new BRTMAnimPPTJSWrapperModel();
                        userActiveResponse.name = "rs_receive";
                        userActiveResponse.data = BRTMJsonUtils.toJsonObject(userActiveMessage);
                        view.callJS(BRTMJsonUtils.toString(userActiveResponse));
                    } else if ("doc_all_req".equals(messageType)) {
                        BRTMAnimPPTJSWrapperModel docAllResponse = new BRTMAnimPPTJSWrapperModel();
                        docAllResponse.name = "rs_receive";
                        docAllResponse.data = BRTMJsonUtils.toJsonObject(docAllRes);
                        view.callJS(BRTMJsonUtils.toString(docAllResponse));
                    } else if ("page_change_trigger".equals(messageType)) {
                        // Page triggers are only relayed while pageChangeInSync is true, so the
                        // page can move locally without moving the room.
                        if (pageChangeInSync)
                            documentVM.sendJsCommand(jsWrapperModel.data.toString());
                    } else {
                        // Any other room message type is passed through to the server as the raw
                        // data object.
                        documentVM.sendJsCommand(jsWrapperModel.data.toString());
                    }
                    break;

                // The page notifications below only reach the app when a listener is set; with
                // none they are ignored.
                case "page_change_start":
                    if (listener != null)
                        listener.onPageChangeStarted(jsWrapperModel.data.get("is_step_change").getAsBoolean());
                    break;

                case "page_change_end":
                    if (listener != null) {
                        BRTMAnimPPTPageChangeEndModel pageChangeEndModel = BRTMJsonUtils.parseJsonObject(jsWrapperModel.data,
                                BRTMAnimPPTPageChangeEndModel.class);
                        listener.onPageChangeEnd(pageChangeEndModel);
                    }

                    break;
                case "size_change":
                    if (listener != null)
                        listener.onPageSizeChanged(jsWrapperModel.data.get("width").getAsInt(),
                                jsWrapperModel.data.get("height").getAsInt());
                    break;
                case "max_page_change":
                    if (listener != null) {
                        // Reads max_page through org.json on the original message instead of the
                        // Gson wrapper; both hold the same data object.
                        JSONObject jsObj = originInfoJson.getJSONObject("data");
                        listener.onMaxPageChanged(jsObj.getInt("max_page"));
                    }

                    break;
                case "page_count_change":
                    if (listener != null)
                        listener.onPageCountChanged(jsWrapperModel.data.get("doc_id").getAsString(),
                                jsWrapperModel.data.get("page_count").getAsInt());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Every server message must carry message_type; types not listed in the switch are ignored.
     */
    private void dispatchMessage(String message) {
        JsonObject jsonObject = BRTMJsonUtils.toJsonObject(message);
        String messageType = jsonObject.get("message_type").getAsString();
        switch (messageType) {
            case "page_change":
                String docId = jsonObject.get("doc_id").getAsString();

                // Only page changes for the shown document reach the page, or all of them when no
                // document is set.
                if (isDocMatch(docId))
                    sendToWeb(message);
                break;
            case "user_active_res":
                userActiveMessage = message;
                break;
            case "doc_all_res":
                docAllRes = BRTMJsonUtils.parseString(message, BRTMResRoomDocAllModel.class);
                break;
            case "doc_add":
            case "doc_del":
                // Takes the view model's current list, then forwards the change only when docId
                // has been set to the empty string; a null docId does not forward.
                docAllRes = documentVM.getDocAllRes();
                if ("".equals(this.docId))
                    sendToWeb(message);
                break;
            case "page_add":
                // Appends page_id to the whiteboard entry's page ids: for example [1,2] with
                // page_id 3 becomes [1,2,3], and a null array becomes [3]. The loop stops at the
                // first entry whose id is not the whiteboard id.
                for (BRTMDocumentModel doc : docAllRes.docList) {
                    if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(doc.id))
                        break;
                    if (doc.pageInfoModel.pageIds != null) {
                        int len = doc.pageInfoModel.pageIds.length + 1;
                        int[] ids = new int[len];
                        System.arraycopy(doc.pageInfoModel.pageIds, 0,
                                ids, 0, doc.pageInfoModel.pageIds.length);
                        ids[len - 1] = jsonObject.get("page_id").getAsInt();
                        doc.pageInfoModel.pageIds = ids;
                    } else
                        doc.pageInfoModel.pageIds = new int[]{
                                jsonObject.get("page_id").getAsInt()
                        };
                }
                // The page gets the message whether or not the cached list changed.
                sendToWeb(message);
                break;
            case "page_del":
                int pageId = jsonObject.get("page_id").getAsInt();
                for (BRTMDocumentModel doc : docAllRes.docList) {
                    if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(doc.id))
                        break;

                    // An empty array is skipped because newLen would be -1 and the array
                    // allocation would throw.
                    if (doc.pageInfoModel.pageIds == null ||
                            doc.pageInfoModel.pageIds.length < 1)
                        continue;
                    else {
                        // Example: [4,5,5] with pageId 5 gives newLen 2 and ids [4,5]. The check
                        // index < newLen keeps the copy inside the shorter array when pageId is
                        // absent.
                        int newLen = doc.pageInfoModel.pageIds.length - 1;
                        int[] ids = new int[newLen];
                        int index = 0;
                        boolean found = false;
                        for (int i = 0; i < doc.pageInfoModel.pageIds.length; ++i) {
                            // Only the first copy of pageId is removed; if pageId is absent the
                            // list is kept as it is. For example [4,5,6] with pageId 9 stays
                            // [4,5,6].
                            if (doc.pageInfoModel.pageIds[i] == pageId && !found) {
                                found = true;
                            } else if (index < newLen) {
                                ids[index++] = doc.pageInfoModel.pageIds[i];
                            }
                        }
                        if (found)
                            doc.pageInfoModel.pageIds = ids;
                    }
                }
                sendToWeb(message);
                break;
            default:
                break;
        }

    }

    private boolean isDocMatch(String docId) {
        // A null or empty this.docId matches every document.
        return TextUtils.isEmpty(this.docId) || this.docId.equals(docId);
    }

    /**
     * Wraps the server message as rs_receive data and hands it to the page; any failure is
     * swallowed.
     */
    private void sendToWeb(String message) {
        BRTMAnimPPTJSWrapperModel jsWrapperModel = new BRTMAnimPPTJSWrapperModel();
        try {
            jsWrapperModel.name = "rs_receive";
            jsWrapperModel.data = BRTMJsonUtils.toJsonObject(message);
            // Rereads the view model's list each time, so after any forward the cached reference
            // is the view model's current one.
            docAllRes = documentVM.getDocAllRes();

            if (view != null)
                view.callJS(BRTMJsonUtils.toString(jsWrapperModel));
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void setListener(BRTMAnimPPTListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDocId(String docId) {
        this.docId = docId;
        BRTMLogger.d("setDocId " + docId);
        // Switching to another document resets the cached page and page id to 0; setting the same
        // id keeps them.
        if (!docAllRes.docId.equals(docId)) {
            docAllRes.docId = docId;
            docAllRes.page = 0;
            docAllRes.pageId = 0;
        }
    }

    @Override
    public void setPageChangeInSync(boolean pageChangeInSync) {
        this.pageChangeInSync = pageChangeInSync;
    }
}
