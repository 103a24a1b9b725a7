package app.rtc;

import e.e.b.t;
import e.e.b.v;

import app.rtc.sdk.engine.util.ContextHolder;
import app.net.http.Callback;

/**
 * Hands the "data" field of a JSON response to the listener, which must be a
 * BRTCAdapter.ResponseHandler or the cast fails.
 */
public class JsonCallback implements Callback {
    public final ContextHolder.TokenCallback listener;

    public JsonCallback(BRTCAdapter brtcAdapter, ContextHolder.TokenCallback l) {
        this.listener = l;
    }

    @Override
    public void onResponse(String response) {
        v parser = new v();
        t root = parser.b(response).d();
        // An empty array is reported as null; otherwise "data" is read as an object.
        if (root.n("data").toString().equals("[]"))
            ((BRTCAdapter.ResponseHandler) this.listener).onResult(null);
        else
            ((BRTCAdapter.ResponseHandler) this.listener).onResult(root.o("data"));
    }
}
