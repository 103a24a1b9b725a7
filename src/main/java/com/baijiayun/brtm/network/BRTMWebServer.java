/*
 * Sends HTTP POST requests for a room service: entering a room with a JSON body, and querying,
 * tracking and uploading documents with form or multipart bodies. getNewInstance builds the HTTP
 * client settings and the constructor wraps them in one request manager that every call shares.
 * Each request carries a User-Agent header from getHeader. Document calls build their URL from
 * bjyEndPoint, so setBjyEndPoint has to run before them. Most public calls subscribe on the io
 * scheduler and deliver on the main thread.
 */
package com.baijiayun.brtm.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMUtils;

import app.rtm.command.RemarkInfoParser;
import app.rtm.command.ShortResultChecker;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rxnet.http.BJRxNetRequestManager;
import rxnet.http.HttpClientConfig;
import rxnet.http.HttpRequestBody;
import rxnet.http.HttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BRTMWebServer {

    /**
     * analyticsResponse treats only this errNo as success; any other value becomes a BRTMError
     * carrying that code.
     */
    private static final int CODE_SUCCESS = 0;
    private Context context;
    private String rtmEndPoint;
    private String bjyEndPoint;

    /**
     * Created once in the constructor with a Gson adapter, which parses responses into the
     * requested classes such as BRTMShortResult or JsonObject.
     */
    public BJRxNetRequestManager mRxNetRequestManager;

    private BRTMWebServer(Context context, HttpClientConfig config, String rtmEndPoint) {
        this.context = context;
        this.rtmEndPoint = rtmEndPoint;
        mRxNetRequestManager = new BJRxNetRequestManager( config, new BRTMJsonUtils.GsonJsonAdapter());
    }

    /**
     * bjyEndPoint stays null here. The client caches in the app cache directory, logs when
     * BRTMLogger.enableLog is set, keeps connections alive for 10 seconds, uses 30 for each
     * timeout in whatever unit HttpClientConfig expects, and retries failed connections.
     */
    public static BRTMWebServer getNewInstance(Context context, String rtmEndPoint) {
        HttpClientConfig.Builder builder = new HttpClientConfig.Builder();
        builder.cacheDir = context.getCacheDir();
        builder.logEnabled = BRTMLogger.enableLog;
        builder.keepAliveMillis = 10 * 1000L;
        builder.writeTimeout = 30;
        builder.connectTimeout = 30;
        builder.readTimeout = 30;
        builder.retryOnConnectionFailure = true;
        HttpClientConfig config = new HttpClientConfig(builder);
        return new BRTMWebServer(context, config, rtmEndPoint);
    }

    /**
     * Responses with a nonzero errNo come out as a BRTMError, and a null response as a
     * NullPointerException; the work runs on the io scheduler and results are delivered on the main thread.
     */
    private Observable<BRTMShortResult> rxDoPostRequest(String url, HttpRequestBody body) {
        // The URL passes through getTransFormUrl before the call is made.
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), body,
                getHeader(), BRTMShortResult.class)
                .filter(new ShortResultChecker(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike rxDoPostRequest, this uses the raw URL, adds no check on the result and sets no
     * schedulers, so it runs on whatever thread subscribes.
     */
    private Observable<HttpResponse> rxDoPostRequestFull(String url, HttpRequestBody body) {
        return mRxNetRequestManager.rx_newPostCall(url, body,
                getHeader(), HttpResponse.class);
    }

    /**
     * Returns the exception instead of throwing it, and null means success. For example, errNo 0
     * gives null and errNo 5 gives BRTMError(5, message).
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

    /**
     * Never returns false: it either returns true or throws the exception built by
     * analyticsResponse.
     */
    public boolean checkResponse(BRTMShortResult response) {
        RuntimeException runtimeException = analyticsResponse(response);
        if (runtimeException != null) {
            throw runtimeException;

        }
        return true;
    }


    /**
     * Builds a new map for each request. The value is the http.agent system property, which may be
     * null if that property is unset.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", System.getProperty("http.agent"));
        return header;
    }

    /**
     * Needs config.userInfo and its userRole to be non-null, or building the body throws. The
     * result is the raw JsonObject with no errNo check, so the subscriber must inspect it.
     */
    public Observable<JsonObject> getObservableOfEnterRoom(BRTMConfig config) {
        JsonObject jsonRequestBody = new JsonObject();
        jsonRequestBody.addProperty("sig", config.sig);
        jsonRequestBody.addProperty("platform", "Android");
        jsonRequestBody.addProperty("version", "0.0.2");
        jsonRequestBody.addProperty("user_role", config.userInfo.userRole.getRole());
        jsonRequestBody.addProperty("user_name", config.userInfo.userName);
        jsonRequestBody.addProperty("user_avatar", config.userInfo.userAvatar);
        jsonRequestBody.addProperty("user_id", config.userInfo.getUserId());
        jsonRequestBody.addProperty("app_id", BRTMRoom.sAppId);
        jsonRequestBody.addProperty("room_id", config.roomId);
        // Reads the network type at the moment of the call.
        jsonRequestBody.addProperty("network", BRTMUtils.getNetworkType(context).getType());
        // Uses rtmEndPoint as given, without the getTransFormUrl step that the document calls
        // apply.
        String url = rtmEndPoint + "/vrm/api/rmc/room/enter";
        return mRxNetRequestManager.rx_newPostCall(url,
                new HttpRequestBody(RequestBody.create(HttpRequestBody.JSON, jsonRequestBody.toString())),
                getHeader(), JsonObject.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setBjyEndPoint(String bjyEndPoint) {
        // Appends "appapi/" with no separator, so the argument must end in "/". For example,
        // "host/" becomes "host/appapi/", and requestDocumentImages then posts to
        // "host/appapi/doc/getImage". A null argument throws.
        this.bjyEndPoint = bjyEndPoint.concat("appapi/");
    }

    public Observable<BRTMShortResult> requestDocumentImages(String roomId, String token, String fids) {
        Map<String, String> map = new HashMap<>();
        map.put("room_id", roomId);
        map.put("token", token);
        map.put("fids", fids);
        // If setBjyEndPoint has not been called, the concatenation gives "nulldoc/getImage".
        String url = bjyEndPoint + "doc/getImage";
        return rxDoPostRequest(url, HttpRequestBody.form(map));
    }

    public Observable<BRTMRemarkInfoModel> requestDocumentRemark(String docId, String roomId, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("fid", docId);
        map.put("room_id", roomId);
        map.put("token", token);

        String url = bjyEndPoint + "doc/getPPTRemark";
        // The parser runs only on results that passed the filter inside rxDoPostRequest.
        return rxDoPostRequest(url, HttpRequestBody.form(map))
                .map(RemarkInfoParser.INSTANCE);
    }

    public Observable<BRTMShortResult> requestTransferProgress(String roomId, String token, String fIds) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("fids", fIds);
        map.put("room_id", roomId);
        String url = bjyEndPoint + "doc/getProgress";
        return rxDoPostRequest(url, HttpRequestBody.form(map));
    }

    /**
     * 上传文档
     *
     * @param filePath                文件绝对路径
     * @param uploadCompatibleVersion 为true时不支持pptDynamic
     */
    public Observable<HttpResponse> requestUploadDocumentWithProgress(String token, String filePath, boolean isPptDynamic, boolean uploadCompatibleVersion) {
        File file = new File(filePath);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // ppt_animation is sent only for a dynamic request outside compatible mode. Compatible
        // mode also changes the file part's media type to a stream.
        if (!uploadCompatibleVersion && isPptDynamic) {
            params.put("ppt_animation", "1");
        }
        MediaType fileType = uploadCompatibleVersion ? HttpRequestBody.STREAM : HttpRequestBody.FORM_DATA;
        // A random boundary for each request makes it unlikely that the boundary appears inside
        // the file bytes.
        String boundary = UUID.randomUUID().toString();
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                // Each parameter becomes a plain form field, with no filename and no media type.
                parts.add(MultipartBody.Part.createFormData(key, null, RequestBody.create(null, params.get(key))));
            }
        }
        if (!TextUtils.isEmpty("Filedata")) {
            // The part is sent under the field name Filedata, with the file's own name as its
            // filename.
            parts.add(MultipartBody.Part.createFormData("Filedata", file.getName(), RequestBody.create(fileType, file)));
        }
        MediaType multipartType = MultipartBody.FORM;
        if (multipartType == null) {
            throw new NullPointerException("type == null");
        }
        if (!multipartType.type().equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }
        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        // The builder uses the boundary generated above and the multipart form type.
        MultipartBody.Builder multipart = new MultipartBody.Builder(boundary).setType(multipartType);
        for (MultipartBody.Part part : parts) {
            multipart.addPart(part);
        }
        MultipartBody multipartBody = multipart.build();
        String url = bjyEndPoint + "doc/upload";
        HttpRequestBody requestBody = new HttpRequestBody(multipartBody);
        // This overload returns the raw HttpResponse, which gets no errNo check, so the caller has
        // to interpret the upload result.
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), requestBody, getHeader())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
