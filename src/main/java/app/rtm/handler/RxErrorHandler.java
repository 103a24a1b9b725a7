package app.rtm.handler;

import rxnet.http.HttpCallback;
import rxnet.http.HttpException;

import io.reactivex.functions.Consumer;

/**
 * Forwards a stream error to the emitter as an error with code -1 and the throwable's message.
 */
public final class RxErrorHandler implements Consumer<Throwable> {

    public final HttpCallback emitter;

    public RxErrorHandler(HttpCallback emitter) {
        this.emitter = emitter;
    }

    @Override
    public void accept(Throwable throwable) {
        emitter.onFailure(new HttpException(-1, throwable.getMessage()));
    }
}
