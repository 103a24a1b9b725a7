/*
 * Sends one HTTP request with HttpURLConnection and reports the outcome to a JsonResponseListener.
 * The public contentType and authorization fields are read only when the worker thread runs
 * execute(), so set them before send(). execute() writes the body and reads the whole reply as
 * UTF-8 text. It then calls onError for any exception, otherwise onSuccess. Both callbacks run on
 * the worker thread, so a caller that touches views has to switch threads itself.
 */
package app.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The demo's asynchronous HTTP request: send() runs the request on a thread of its own and hands
 * the reply body, or the failure, to the listener on that thread.
 */
public class HttpRequest {

    public enum Method {
        POST
    }

    public interface JsonResponseListener {
        void onSuccess(String response);

        void onError(Exception e);
    }

    public String contentType;
    /** Sent as the Authorization header when set. */
    public String authorization;

    private final Method method;
    private final String url;
    private final String body;
    private final JsonResponseListener listener;
    private final int timeoutMs;

    public HttpRequest(Method method, String url, String body, JsonResponseListener listener, int timeoutMs) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.timeoutMs = timeoutMs;
    }

    public void send() {
        // Each send() starts a new thread. It is marked daemon so it does not keep the JVM from
        // exiting.
        Thread thread = new Thread(this::execute, "HttpRequest");
        thread.setDaemon(true);
        thread.start();
    }

    private void execute() {
        String response;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method.name());
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                if (authorization != null) {
                    connection.setRequestProperty("Authorization", authorization);
                }
                // The output stream is opened and closed even when body is null, in which case no
                // bytes are written.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    if (body != null) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // getInputStream throws for an error status such as 404 or 500, so those replies
                // reach onError, not onSuccess.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
                response = bytes.toString("UTF-8");
            } finally {
                // Runs on both success and failure, after the streams above have been closed.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("HttpRequest", method + " " + url + " failed", e);
            listener.onError(e);
            return;
        }
        // Called outside the try, so an exception thrown from onSuccess is not passed to onError.
        listener.onSuccess(response);
    }
}
