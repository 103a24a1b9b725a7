/*
 * Wraps an HttpRequest as a Runnable so that send can run on another thread. If send throws a
 * security exception, the callback's listener gets onResult(null).
 */
package app.net.http;

import app.rtc.JsonCallback;
import app.rtc.ResponseHandler;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class RequestTask implements Runnable {
    public final HttpRequest request;

    public RequestTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            HttpRequest.send(request);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            ((ResponseHandler)((JsonCallback) request.callback).listener).onResult(null);
        }
    }

}
