package app.rtm.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;

import io.reactivex.functions.Consumer;

/**
 * Reports a remark stream error to the callback as a failure with code -1.
 */
public final class RemarkErrorForwarder implements Consumer<Throwable> {

    public final IBRTMResponseCallback callback;

    public RemarkErrorForwarder(IBRTMResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Throwable throwable) {
        // Every error is reported with the same code, -1. Only the wrapped throwable tells one
        // failure from another.
        callback.onFailure(BRTMError.getNewError(-1, throwable));
    }
}
