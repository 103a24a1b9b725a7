package app.rtm.handler;

import rxnet.http.HttpCallback;
import rxnet.http.HttpException;

import io.reactivex.functions.Consumer;

/**
 * Forwards a stream error to the callback as an error with code -1 and the throwable's message.
 */
public final class RxErrorHandler implements Consumer<Throwable> {

    public final HttpCallback callback;

    public RxErrorHandler(HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        callback.onFailure(new HttpException(-1, throwable.getMessage()));
    }
}
