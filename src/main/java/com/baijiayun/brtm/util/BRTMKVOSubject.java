/*
 * Holds a single mutable value and pushes it to registered listeners whenever it is set through
 * setParameter or notifyParameterChanged is called. Listeners sit in a lazily created concurrent
 * queue. newObservableOfParameterChanged wraps that mechanism as a Flowable, registering one
 * listener per subscription and removing it on cancellation. Subscribers receive only later
 * changes, not the value held at the moment they subscribe.
 */
package com.baijiayun.brtm.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BRTMKVOSubject<T> {

    /**
     * Stays null until the first registration, so notify and unregister check for null first.
     */
    private ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    private Disposable disposableOfParameterChange;

    /**
     * This field is public, so a direct write skips notification, just like
     * setParameterWithoutNotify.
     */
    public T parameter;

    public BRTMKVOSubject() {
        this(null);
    }

    public BRTMKVOSubject(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() {
        return parameter;
    }

    public Flowable<T> newObservableOfParameterChanged() {
        // LATEST backpressure keeps only the newest undelivered value when a subscriber falls
        // behind and drops the ones in between.
        return Flowable.create(new LPKVOFlowableOnSubscribe<T>(this), BackpressureStrategy.LATEST);
    }

    public static class LPKVOFlowableOnSubscribe<T> implements FlowableOnSubscribe<T> {

        /**
         * A weak reference keeps an outstanding Flowable from holding the subject reachable. If
         * the subject has been collected, subscribing registers nothing, and the stream never
         * emits or completes.
         */
        public WeakReference<BRTMKVOSubject> mSubjectRef;

        public LPKVOFlowableOnSubscribe(BRTMKVOSubject subject) {
            mSubjectRef = new WeakReference<>(subject);
        }

        @Override
        public void subscribe(final FlowableEmitter<T> e) {
            BRTMKVOSubject subject = mSubjectRef.get();
            if (subject == null) {
                return;
            }
            OnParameterChangedListener<T> listener = new OnParameterChangedListener<T>() {
                @Override
                public void onParameterChanged(T parameter) {
                    e.onNext(parameter);
                }
            };
            subject.registerParameterChangedListener(listener);

            // unregister the listener once the subscription is cancelled
            e.setCancellable(() -> {
                // The cancel action looks the subject up again, since it may have been collected
                // after subscription.
                BRTMKVOSubject currentSubject = mSubjectRef.get();
                if (currentSubject != null) {
                    currentSubject.unregisterParameterChangedListener(listener);
                }
            });
        }
    }

    public void notifyParameterChanged() {
        if (mParameterChangedListeners != null && mParameterChangedListeners.size() > 0) {
            // Delivery happens synchronously on the caller's thread, and each listener receives
            // the value read at that moment through getParameter.
            disposableOfParameterChange = Flowable.<OnParameterChangedListener<T>>fromIterable(mParameterChangedListeners)
                    .subscribe(new Consumer<OnParameterChangedListener<T>>() {
                        @Override
                        public void accept(OnParameterChangedListener<T> listener) {
                            listener.onParameterChanged(getParameter());
                            BRTMRxUtils.dispose(disposableOfParameterChange);
                        }
                    });
        }
    }

    public void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (mParameterChangedListeners == null) {
            mParameterChangedListeners = new ConcurrentLinkedQueue<>();
        }
        // A null listener is ignored, but the queue is still created.
        if (listener != null)
            mParameterChangedListeners.add(listener);
    }

    /**
     * Stores the value, then notifies. No comparison is made, so setting an equal value still
     * notifies.
     */
    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }

    public void setParameterWithoutNotify(T parameter) {
        this.parameter = parameter;
    }

    public interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

    public void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (mParameterChangedListeners != null) {
            mParameterChangedListeners.remove(listener);
        }
    }
}
