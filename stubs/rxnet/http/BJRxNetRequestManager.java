package rxnet.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the room SDK maker's HTTP library: POST calls on okhttp3 as Observables, the answer
 * parsed through the JsonAdapter. A status other than 2xx fails the stream with HttpException.
 */
public class BJRxNetRequestManager {
    private final OkHttpClient client;
    private final JsonAdapter jsonAdapter;

    public BJRxNetRequestManager(HttpClientConfig config, JsonAdapter jsonAdapter) {
        HttpClientConfig.Builder c = config.builder;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(c.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(c.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(c.writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(c.retryOnConnectionFailure)
                .connectionPool(new ConnectionPool(5, c.keepAliveMillis, TimeUnit.MILLISECONDS));
        if (c.cacheDir != null) {
            builder.cache(new Cache(c.cacheDir, 10 * 1024 * 1024));
        }
        this.client = builder.build();
        this.jsonAdapter = jsonAdapter;
    }

    public <T> Observable<T> rx_newPostCall(String url, HttpRequestBody body, Map<String, String> headers, Class<T> cls) {
        return rx_newPostCall(url, body, headers).map(response -> cls == HttpResponse.class
                ? cls.cast(response) : jsonAdapter.jsonStringToModel(cls, response.body()));
    }

    public Observable<HttpResponse> rx_newPostCall(String url, HttpRequestBody body, Map<String, String> headers) {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).post(body.body);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) request.header(h.getKey(), h.getValue());
            }
            try (Response response = client.newCall(request.build()).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new HttpException(response.code(), text);
                }
                return new HttpResponse(response.code(), text);
            } catch (IOException e) {
                throw new HttpException(-1, e.getMessage());
            }
        });
    }
}
