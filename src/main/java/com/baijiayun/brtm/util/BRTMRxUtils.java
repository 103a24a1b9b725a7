/*
 * Small RxJava helpers for Android: an argument check, a main-thread check, a click stream for a
 * View, and null-tolerant disposal. clicks builds a ClickObservable, which installs a click
 * listener on subscription and clears it when the subscription is cancelled.
 */
package com.baijiayun.brtm.util;

import android.os.Looper;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class BRTMRxUtils {
    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void checkUiThread() {
        // Compares the main looper with the current thread's looper; a thread without a looper
        // gets null and also fails the check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException( // NOPMD
                    "Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

    public static Observable<Integer> clicks(final View view) {
        checkNotNull(view, "view == null");
        return Observable.create(new ClickObservable(view));
    }

    public static class ClickObservable implements ObservableOnSubscribe<Integer> {
        public final View view;

        public ClickObservable(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(final ObservableEmitter<Integer> e) {
            checkUiThread();

            // Emits the view's id on every click while the emitter has not been disposed.
            View.OnClickListener listener = v -> emitClick(e, v);

            // setOnClickListener replaces any listener already on the view, so only the latest
            // subscription receives clicks, and cancelling any subscription clears the view's
            // listener.
            view.setOnClickListener(listener);

            e.setCancellable(this::clearClickListener);
        }

        private void emitClick(ObservableEmitter<Integer> e, View v) {
            if (!e.isDisposed()) {
                e.onNext(view.getId());
            }
        }

        private void clearClickListener() {
            view.setOnClickListener(null);
        }
    }

    public static void dispose(Disposable disposable) {
        // Accepts null or an already disposed handle, and in those cases does nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
