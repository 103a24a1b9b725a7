/*
 * Holds the SDK context that subclasses read through getLPSDKContext, and a shared
 * CompositeDisposable for their subscriptions.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;

import io.reactivex.disposables.CompositeDisposable;

public class BRTMBaseViewModel {
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    private IBRTMSDKContext sdkContext;

    public BRTMBaseViewModel(IBRTMSDKContext context) {
        sdkContext = context;
    }

    public void destroy() {
        // After destroy, getLPSDKContext returns null, so callers must not use the view model
        // again.
        sdkContext = null;
        this.compositeDisposable.dispose();
    }

    public final IBRTMSDKContext getLPSDKContext() {
        return sdkContext;
    }
}
