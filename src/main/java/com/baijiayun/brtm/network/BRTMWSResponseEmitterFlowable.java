/*
 * Feeds WebSocket responses for one key into RxJava Flowables. Every subscription adds its emitter
 * to a shared copy-on-write list and registers a fresh listener under responseKey, which replaces
 * any earlier one on the server. Each listener fans items and errors out to the whole list, so all
 * live emitters are served. If supportSmallBlackboard is set, the prefixed key is registered and
 * unregistered along with responseKey.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.context.BRTMConstants;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Flowable version of BRTMWSResponseEmitter. It has the same sharing and unregister rules.
 */
public class BRTMWSResponseEmitterFlowable<T> implements FlowableOnSubscribe<T> {

    private BRTMWSServer server;
    /**
     * Shared by all subscriptions to this instance; emitters leave it only in the cancel action.
     */
    private CopyOnWriteArrayList<FlowableEmitter<T>> flowableEmitterList;
    private String responseKey;
    private Class<T> clazz;
    private boolean supportSmallBlackboard;

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String responseKey) {
        this(server, clazz, responseKey, false);
    }

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String responseKey, boolean supportSmallBlackboard) {
        this.server = server;
        this.responseKey = responseKey;
        this.clazz = clazz;
        this.supportSmallBlackboard = supportSmallBlackboard;
        flowableEmitterList = new CopyOnWriteArrayList<>();
    }

    @Override
    public void subscribe(FlowableEmitter<T> flowableEmitter) {
        flowableEmitterList.add(flowableEmitter);

        // onError goes to every emitter in the list, so one failure ends all current
        // subscriptions.
        BRTMWSServer.OnResponseModelListener<T> onModelListener = new BRTMWSServer.OnResponseModelListener<T>() {
            @Override
            public void onError(Exception e) {
                for (FlowableEmitter<T> flowableEmitter : flowableEmitterList) {
                    flowableEmitter.onError(e);
                }
            }

            @Override
            public void onResponseModel(T model) {
                for (FlowableEmitter<T> flowableEmitter : flowableEmitterList) {
                    flowableEmitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, onModelListener, responseKey);
        if (supportSmallBlackboard) {
            server.registerResponseListenerAndModel(clazz, onModelListener, BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + responseKey);
        }

        // A cancelled emitter is completed and removed, and the server listeners stay until the
        // list is empty. With two subscribers, the first cancel leaves them registered and the
        // second removes them.
        flowableEmitter.setCancellable(() -> {
                    flowableEmitter.onComplete();
                    flowableEmitterList.remove(flowableEmitter);
                    if (flowableEmitterList.isEmpty()) {
                        server.unregisterResponseListener(responseKey);
                        if (supportSmallBlackboard) {
                            server.unregisterResponseListener(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + responseKey);
                        }
                    }
                }
        );
    }
}
