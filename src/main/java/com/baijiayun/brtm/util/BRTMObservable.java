/*
 * Thin pass-through that creates an RxJava Observable from the given source.
 */
package com.baijiayun.brtm.util;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class BRTMObservable {

    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source);
    }
}
