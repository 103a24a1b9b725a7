/*
 * Sends one blocking HTTP GET or POST and hands the result back through the request's callback.
 * The constructor fixes the method, URL, body, callback and a timeout of at least 3000 ms. send
 * opens the connection, writes any POST body as UTF-8, reads the whole response on status 200 or
 * 304, and passes it to the callback cast to JsonCallback. Any other status, or an IOException,
 * instead reaches the callback's listener, cast to ResponseHandler, as onResult(null).
 */
package app.net.http;

import android.util.Log;

import app.rtc.JsonCallback;
import app.rtc.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpRequest{
    public static class NullHostnameVerifier implements HostnameVerifier {

        public NullHostnameVerifier() {
            super();
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            Log.d("Debug", "NullHostNameVerifier.verify(): [hostname, session] "+hostname);
            return true;
        }

    }

    static {
        // Runs once when the class loads and replaces the default HTTPS socket factory for the
        // whole process, not just for these requests.
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // default key and trust managers, so server certificates are verified
            context.init((KeyManager[]) null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
    public interface Callback {
        void onResponse(String response);
    }
    public final Callback callback;
    public final HttpMethod method;

    public enum HttpMethod {
        GET, POST
    }



    /**
     * Inner content type.
     */
    public String contentType;

    /**
     * URL where to post request.
     */
    public String url;
    /**
     * Body of request (simply string) if the method is POST.
     */
    public final String body;

    /**
     * Connect and read timeout in milliseconds, at least 3000.
     */
    public int timeoutMillis;

    public HttpRequest(HttpMethod method, String url, String body, Callback callback, int timeout) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        // Timeouts below 3000 ms, including zero or negative values, are raised to 3000.
        this.timeoutMillis = timeout < 3000 ? 3000 : timeout;
    }



    /**
     * Blocks the calling thread until the response is read or a timeout fires.
     */
    public static void send(HttpRequest req) throws NoSuchAlgorithmException, KeyManagementException {
        try {
            HttpMethod method = req.method;
            String url = req.url;
            URL target = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            // An empty array stands for a missing body, so a POST without a body sends
            // Content-Length 0 and skips opening the output stream.
            byte[] body = new byte[0];
            if (req.body != null) {
                body = req.body.getBytes("UTF-8");
            }
            String response;
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setConnectTimeout(req.timeoutMillis);
            conn.setReadTimeout(req.timeoutMillis);

            // The origin header carries only the host name, without scheme or port.
            conn.addRequestProperty("origin", target.getHost());
            if (method==HttpMethod.POST){
                // Fixed-length streaming must be set before the output stream is opened, and the
                // bytes written must match body.length exactly.
                conn.setFixedLengthStreamingMode(body.length);
                conn.setDoOutput(true);
                if (req.contentType==null){
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                }else {
                    conn.setRequestProperty("Content-Type", req.contentType);
                }
                if (body.length > 0) {
                    OutputStream os = conn.getOutputStream();
                    os.write(body);
                    os.close();
                }
            }

            int code = conn.getResponseCode();
            if (code == 200 || code == 304) {
                InputStream is = conn.getInputStream();
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token; an empty body yields the empty string.
                Scanner s = new Scanner(is).useDelimiter("\\A");
                response = s.hasNext() ? s.next() : "";
                is.close();
            } else {
                String header0 = conn.getHeaderField(null);
                Exception e = new Exception("Non-200 response to " + method + " to URL: " + target + " : " + header0);
                ((ResponseHandler)((JsonCallback)req.callback).listener).onResult(null);
                conn.disconnect();
                return;
            }
            conn.disconnect();
            ((JsonCallback)req.callback).onResponse(response);

        } catch (IOException e) {
            ((ResponseHandler)((JsonCallback)req.callback).listener).onResult(null);
        }
    }
}
