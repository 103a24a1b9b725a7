package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.BRTMJsonModel;

import app.rtm.handler.BroadcastMessageReceiver;
import app.rtm.handler.CustomCommandReceiver;

import f.a.c_2;
import f.a.o.d_2;
import f.a.p.b.a;
import f.a.p.b.b_2;
import f.a.p.e.a.e_2;
import f.a.p.e.a.k;

/**
 * 一些无归属的功能
 */
public class BRTMGlobalViewModel extends BRTMBaseViewModel {

    // 自定义指令类型
    private static final String BRTM_COMMAND_TYPE = "rtm_custom_command";

    /**
     * Subscribes during construction, so both streams are live as soon as the view model exists;
     * the disposables live in the base class container.
     */
    public BRTMGlobalViewModel(IBRTMSDKContext context) {
        super(context);

        subscribe();
    }

    private void subscribe() {

        compositeDisposable.c(
                getLPSDKContext().getRoomServer().getObservableOfCommandReceive().g(f.a.l.a.a.a())
                        .h(new CustomCommandReceiver(this), a.e, a.c, a.d)
        );
        f.a.m.a disposables = this.compositeDisposable;
        c_2<BRTMJsonModel> customCastReceive = getLPSDKContext().getRoomServer()
                .getObservableOfCustomCastReceive();
        c_2<BRTMJsonModel> customCastCache = getLPSDKContext().getRoomServer()
                .getObservableOfCustomCastCache();
        // Fails fast when the cache stream is missing, before any merge is built or subscribed.
        if (customCastCache == null) {
            throw new NullPointerException("other is null");
        }
        // 合并实时与缓存的自定义广播，最多同时订阅两个来源
        i.b.a[] publishers = {customCastReceive, customCastCache};
        // Merges the live and cached custom broadcasts with a concurrency cap of 2, one slot per
        // source, so neither source waits for the other to finish.
        e_2 sourceArray = new e_2<>(publishers);
        d_2 identity = a.a_4;
        int bufferSize = c_2.a_4;
        b_2.b(2, "maxConcurrency");
        b_2.b(bufferSize, "bufferSize");
        c_2 merged;
        // A source array that can yield a value immediately is reduced to a single mapped value,
        // or to an empty stream when that value is null.
        if ((Object) sourceArray instanceof f.a.p.c.e_2) {
            Object value = ((f.a.p.c.e_2) (Object) sourceArray).call();
            merged = value == null ? f.a.p.e.a.c_2.b : new k<>(value, identity);
        } else {
            merged = new f.a.p.e.a.d_2<>(sourceArray, identity, false, 2, bufferSize);
        }
        // Both sources feed one receiver on the same scheduler used for custom commands.
        disposables.c(merged.d(f.a.l.a.a.a()).e(new BroadcastMessageReceiver(this)));
    }
}
