package com.baijiayun.brtm.models;

import e.e.b.t;

/**
 * Wraps a raw JSON payload in the data field.
 */
public class BRTMJsonModel extends BRTMDataModel {
    public t data;
}
