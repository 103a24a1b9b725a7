/*
 * Turns one BRTMWSServer response key into an RxJava Observable source. Each subscriber's emitter
 * joins a shared list, and every subscription registers a listener that forwards parsed models and
 * errors to all emitters in that list. The server keeps one listener per key, so each new
 * subscription replaces the earlier listener. Because all listeners read the same list, every live
 * emitter still receives each item. When the last emitter is cancelled, the key's listener is
 * unregistered.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.context.BRTMConstants;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.CopyOnWriteArrayList;

public class BRTMWSResponseEmitter<T> implements ObservableOnSubscribe<T> {

    private BRTMWSServer server;
    /**
     * Shared by all subscriptions to this instance; copy-on-write lets listeners iterate while
     * emitters are added or removed.
     */
    private CopyOnWriteArrayList<ObservableEmitter<T>> observableEmitterList;
    private String responseKey;
    private Class<T> clazz;
    /**
     * When true, the same listener is also registered under the small blackboard prefix plus
     * responseKey.
     */
    private boolean supportSmallBlackboard;

    public BRTMWSResponseEmitter(BRTMWSServer server, Class<T> clazz, String responseKey) {
        this(server, clazz, responseKey, false);
    }

    public BRTMWSResponseEmitter(BRTMWSServer server, Class<T> clazz, String responseKey, boolean supportSmallBlackboard) {
        this.server = server;
        this.responseKey = responseKey;
        this.clazz = clazz;
        this.supportSmallBlackboard = supportSmallBlackboard;
        observableEmitterList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        observableEmitterList.add(emitter);

        BRTMWSServer.OnResponseModelListener<T> onModelListener = new BRTMWSServer.OnResponseModelListener<T>() {
            @Override
            public void onError(Exception e) {
                for (ObservableEmitter<T> observableEmitter : observableEmitterList) {
                    observableEmitter.onError(e);
                }
            }

            @Override
            public void onResponseModel(T model) {
                for (ObservableEmitter<T> observableEmitter : observableEmitterList) {
                    observableEmitter.onNext(model);
                }
            }
        };

        server.registerResponseListenerAndModel(clazz, onModelListener, responseKey);
        //receive small blackboard event
        if (supportSmallBlackboard) {
            server.registerResponseListenerAndModel(clazz, onModelListener, BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + responseKey);
        }

        //remove observer when subscription is cancelled
        emitter.setCancellable(() -> {
            emitter.onComplete();
            observableEmitterList.remove(emitter);
            if (observableEmitterList.isEmpty()) {
                server.unregisterResponseListener(responseKey);
                if (supportSmallBlackboard) {
                    server.unregisterResponseListener(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + responseKey);
                }
            }
        });
    }
}
