/*
 * Data model that carries a raw Gson JsonObject in its public data field.
 */
package com.baijiayun.brtm.models;

import com.google.gson.JsonObject;

public class BRTMJsonModel extends BRTMDataModel {
    public JsonObject data;
}
