package rxnet.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in for the room SDK maker's HTTP library: the body of a POST.
 */
public class HttpRequestBody {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType FORM_DATA = MediaType.parse("multipart/form-data");

    public final RequestBody body;

    public HttpRequestBody(RequestBody body) {
        this.body = body;
    }

    /** A url-encoded form of the map's entries. */
    public static HttpRequestBody form(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return new HttpRequestBody(builder.build());
    }
}
