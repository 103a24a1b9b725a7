package app.rtm.handler;

import e.b.a.b.h_2;
import e.b.a.b.l;

import f.a.o.c_2;

/**
 * Forwards a stream error to the emitter as an error with code -1 and the throwable's message.
 */
public final class RxErrorHandler implements c_2<Throwable> {

    public final h_2 emitter;

    public RxErrorHandler(h_2 emitter) {
        this.emitter = emitter;
    }

    @Override
    public void a(Throwable throwable) {
        emitter.c(new l(-1, throwable.getMessage()));
    }
}
