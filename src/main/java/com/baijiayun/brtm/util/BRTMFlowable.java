package com.baijiayun.brtm.util;

import f.a.a;
import f.a.c_2;
import f.a.e_2;

public class BRTMFlowable {

    /**
     * Wraps the source with backpressure mode a.LATEST.
     */
    public static <T> c_2<T> create(e_2<T> source) {
        return c_2.c(source, a.LATEST);
    }
}
