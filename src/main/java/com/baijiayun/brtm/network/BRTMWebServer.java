package com.baijiayun.brtm.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.network.request.BJRxNetRequestManager;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMUtils;

import e.b.a.b.g_2;
import e.b.a.b.j;
import e.b.a.b.k;
import e.e.b.t;

import f.a.l.a.a;

import g.c0;
import g.d0;
import g.v;
import g.w;

import h.i_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client for the room HTTP API; room entry uses the RTM endpoint, document calls use the endpoint
 * given to setBjyEndPoint.
 */
public class BRTMWebServer {

    private static final int CODE_SUCCESS = 0;
    private Context context;
    private String rtmEndPoint;
    private String bjyEndPoint;

    public BJRxNetRequestManager mRxNetRequestManager;

    private BRTMWebServer(Context context, g_2 config, String rtmEndPoint) {
        this.context = context;
        this.rtmEndPoint = rtmEndPoint;
        mRxNetRequestManager = new BJRxNetRequestManager( config, new BRTMJsonUtils.LPShortResultTypeAdapter());
    }

    /**
     * Each call builds a fresh request manager that keeps its cache in the app cache directory and
     * logs only when BRTMLogger.enableLog is set.
     */
    public static BRTMWebServer getNewInstance(Context context, String rtmEndPoint) {
        g_2.a builder = new g_2.a();
        builder.c = context.getCacheDir();
        builder.a = BRTMLogger.enableLog;
        builder.b = 10 * 1000L;
        builder.g = 30;
        builder.e = 30;
        builder.f = 30;
        builder.i = true;
        g_2 config = new g_2(builder);
        return new BRTMWebServer(context, config, rtmEndPoint);
    }

    /**
     * Responses with a nonzero errNo come out as a BRTMError, and a null response as a
     * NullPointerException; the work runs on f.a.r.a.b and results are delivered on a.a().
     */
    private f.a.g_2<BRTMShortResult> rxDoPostRequest(String url, j body) {
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), body,
                getHeader(), BRTMShortResult.class)
                .f(this::checkResponse)
                .k(f.a.r.a.b)
                .g(a.a());
    }

    /**
     * Returns the raw body with no errNo check and no scheduler change, so callers must choose
     * threads themselves.
     */
    private f.a.g_2<k> rxDoPostRequestFull(String url, j body) {
        return mRxNetRequestManager.rx_newPostCall(url, body,
                getHeader(), k.class);
    }

    /**
     * Returns the error instead of throwing it, so checkResponse decides whether to throw; null
     * means success (errNo 0).
     */
    private RuntimeException analyticsResponse(BRTMShortResult response) {
        if (response == null) {
            return new NullPointerException("response is null.");
        }
        int code = response.errNo;
        if (code != CODE_SUCCESS) {
            return new BRTMError(code, response.message);
        }
        return null;
    }

    public boolean checkResponse(BRTMShortResult response) {
        RuntimeException runtimeException = analyticsResponse(response);
        if (runtimeException != null) {
            throw runtimeException;

        }
        return true;
    }


    /**
     * A new map is built per request so callers can add headers without touching the others.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", System.getProperty("http.agent"));
        return header;
    }

    /**
     * Unlike rxDoPostRequest, this posts to the raw endpoint URL and does no errNo check; the
     * caller must inspect the returned JSON itself.
     */
    public f.a.g_2<t> getObservableOfEnterRoom(BRTMConfig config) {
        t jsonRequestBody = new t();
        jsonRequestBody.h("sig", jsonRequestBody.l(config.sig));
        jsonRequestBody.h("platform", jsonRequestBody.l("Android"));
        jsonRequestBody.h("version", jsonRequestBody.l("0.0.2"));
        jsonRequestBody.h("user_role", jsonRequestBody.l(config.userInfo.userRole.getRole()));
        jsonRequestBody.h("user_name", jsonRequestBody.l(config.userInfo.userName));
        jsonRequestBody.h("user_avatar", jsonRequestBody.l(config.userInfo.userAvatar));
        jsonRequestBody.h("user_id", jsonRequestBody.l(config.userInfo.getUserId()));
        jsonRequestBody.h("app_id", jsonRequestBody.l(BRTMRoom.sAppId));
        jsonRequestBody.h("room_id", jsonRequestBody.l(config.roomId));
        jsonRequestBody.h("network", jsonRequestBody.l(BRTMUtils.getNetworkType(context).getType()));
        // rtmEndPoint must not end with a slash, because the path is added with its own leading
        // one.
        String url = rtmEndPoint + "/vrm/api/rmc/room/enter";
        return mRxNetRequestManager.rx_newPostCall(url,
                new j(d0.c(j.b, jsonRequestBody.toString())),
                getHeader(), t.class)
                .k(f.a.r.a.b)
                .g(a.a());
    }

    /**
     * The endpoint must already end with "/", since "appapi/" and later paths such as "doc/upload"
     * are added with no separator. Calling a document method before this builds URLs that start
     * with "null".
     */
    public void setBjyEndPoint(String bjyEndPoint) {
        this.bjyEndPoint = bjyEndPoint.concat("appapi/");
    }

    public f.a.g_2<BRTMShortResult> requestDocumentImages(String roomId, String token, String fids) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("token", token);
        map.put("fids", fids);
        String url = bjyEndPoint + "doc/getImage";
        return rxDoPostRequest(url, j.a(map));
    }

    public f.a.g_2<BRTMRemarkInfoModel> requestDocumentRemark(String docId, String roomId, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("fid", docId);
        map.put("room_id", roomId);
        map.put("token", token);

        String url = bjyEndPoint + "doc/getPPTRemark";
        // Maps the checked result's data field into the remark model; a failing errNo ends the
        // stream before parsing.
        return new f.a.p.e.b.e_2<>(rxDoPostRequest(url, j.a(map)),
                result -> BRTMJsonUtils.parseJsonObject(result.data, BRTMRemarkInfoModel.class));
    }

    public f.a.g_2<BRTMShortResult> requestTransferProgress(String roomId, String token, String fIds) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("fids", fIds);
        map.put("room_id", roomId);
        String url = bjyEndPoint + "doc/getProgress";
        return rxDoPostRequest(url, j.a(map));
    }

    /**
     * 上传文档
     *
     * @param fileUri                 文件绝对路径
     * @param uploadCompatibleVersion 为true时不支持pptDynamic
     */
    public f.a.g_2<k> requestUploadDocumentWithProgress(String token, String fileUri, boolean isPptDynamic, boolean uploadCompatibleVersion) {
        File file = new File(fileUri);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The animation flag is sent only for dynamic PPT in non-compatible mode.
        if (!uploadCompatibleVersion && isPptDynamic) {
            params.put("ppt_animation", "1");
        }
        // The file part's media type depends on the compatible-upload flag.
        v fileType = uploadCompatibleVersion ? j.c : j.d;
        // A random boundary keeps the delimiter from turning up inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        ArrayList<w.a> parts = new ArrayList<>();
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                parts.add(w.a.a(key, null, d0.c(null, params.get(key))));
            }
        }
        // Always true because the literal is not empty, so the file part is always added.
        if (!TextUtils.isEmpty("Filedata")) {
            parts.add(w.a.a("Filedata", file.getName(), new c0(fileType, file)));
        }
        // These checks mirror the multipart builder's own rules: the type must be multipart and
        // there must be at least one part.
        v multipartType = w.f;
        if (multipartType == null) {
            throw new NullPointerException("type == null");
        }
        if (!multipartType.b.equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        w multipartBody = new w(i_2.f(boundary), multipartType, parts);
        String url = bjyEndPoint + "doc/upload";
        j requestBody = new j(multipartBody);
        // Returns the raw response without the errNo check, so upload failures reported in the
        // body reach the subscriber as normal items.
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), requestBody, getHeader())
                .k(f.a.r.a.b)
                .g(a.a());
    }
}
