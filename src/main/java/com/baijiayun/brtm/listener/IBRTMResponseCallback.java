/*
 * Generic result callback: onResponse receives typed data, onFailure receives a BRTMError.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;

public interface IBRTMResponseCallback<T> {
    void onResponse(T data);

    void onFailure(BRTMError error);
}
