/*
 * Gives one factory for RxJava Flowables with a fixed backpressure strategy.
 */
package com.baijiayun.brtm.util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

public class BRTMFlowable {

    /**
     * Wraps the source with backpressure mode BackpressureStrategy.LATEST.
     */
    public static <T> Flowable<T> create(FlowableOnSubscribe<T> source) {
        // Under LATEST, a slow subscriber gets only the newest pending item.
        return Flowable.create(source, BackpressureStrategy.LATEST);
    }
}
