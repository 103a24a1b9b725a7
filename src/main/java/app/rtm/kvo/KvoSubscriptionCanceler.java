/*
 * Cancels a KVO subscription by removing its parameter-changed listener from the subject. The
 * subscriber holds the subject only through a weak reference. If that reference is unset, or the
 * subject has already been collected, there is nothing to unregister and cancel does nothing.
 */
package app.rtm.kvo;

import com.baijiayun.brtm.util.BRTMKVOSubject;

import io.reactivex.functions.Cancellable;

import java.lang.ref.WeakReference;

public final class KvoSubscriptionCanceler implements Cancellable {

    public final BRTMKVOSubject.LPKVOFlowableOnSubscribe subscriber;
    public final BRTMKVOSubject.OnParameterChangedListener listener;

    public KvoSubscriptionCanceler(BRTMKVOSubject.LPKVOFlowableOnSubscribe subscriber, BRTMKVOSubject.OnParameterChangedListener listener) {
        this.subscriber = subscriber;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        // mSubjectRef is a raw WeakReference, so the referent must be cast back to BRTMKVOSubject.
        WeakReference parameter = subscriber.mSubjectRef;
        if (parameter != null) {
            BRTMKVOSubject subject = (BRTMKVOSubject) parameter.get();
            if (subject != null) {
                subject.unregisterParameterChangedListener(listener);
            }
        }
    }
}
