/*
 * Wires incoming room-server events to handler objects as soon as the view model is built. Custom
 * commands go to a CustomCommandReceiver. Live and cached custom broadcasts are merged and go to a
 * BroadcastMessageReceiver. Both streams are observed on the Android main thread, and each
 * subscription is tracked in the inherited compositeDisposable.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.BRTMJsonModel;

import app.rtm.handler.BroadcastMessageReceiver;
import app.rtm.handler.CustomCommandReceiver;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 一些无归属的功能
 */
public class BRTMGlobalViewModel extends BRTMBaseViewModel {

    // 自定义指令类型
    private static final String BRTM_COMMAND_TYPE = "rtm_custom_command";

    public BRTMGlobalViewModel(IBRTMSDKContext context) {
        super(context);

        // The subscriptions are set up from the constructor, so getLPSDKContext() must already
        // work once super(context) returns, and the receivers are handed this instance before
        // construction finishes.
        subscribe();
    }

    private void subscribe() {

        // Adding the subscription to compositeDisposable ties it to that set, so clearing or
        // disposing the set stops command delivery.
        compositeDisposable.add(
                getLPSDKContext().getRoomServer().getObservableOfCommandReceive().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CustomCommandReceiver(this))
        );
        Flowable<BRTMJsonModel> customCastReceive = getLPSDKContext().getRoomServer()
                .getObservableOfCustomCastReceive();
        Flowable<BRTMJsonModel> customCastCache = getLPSDKContext().getRoomServer()
                .getObservableOfCustomCastCache();
        // 合并实时与缓存的自定义广播
        // Both sources feed one receiver on the same scheduler used for custom commands.
        compositeDisposable.add(customCastReceive.mergeWith(customCastCache)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BroadcastMessageReceiver(this)));
    }
}
