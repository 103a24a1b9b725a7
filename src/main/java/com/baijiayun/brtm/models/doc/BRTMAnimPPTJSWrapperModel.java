package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.BRTMDataModel;

import com.google.gson.JsonObject;

/**
 * Wrapper with a name and a JsonObject payload, left unparsed so each name can map to
 * its own shape.
 */
public class BRTMAnimPPTJSWrapperModel extends BRTMDataModel {
    public String name;
    public JsonObject data;
}
