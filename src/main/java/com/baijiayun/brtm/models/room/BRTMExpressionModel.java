/*
 * Gson-filled expression entry exposed through IExpressionModel; every getter returns its field
 * unchanged.
 */
package com.baijiayun.brtm.models.room;

import com.google.gson.annotations.SerializedName;

public class BRTMExpressionModel implements IExpressionModel {

    public String key;
    public String name;
    @SerializedName("name_en")
    public String nameEn;
    public String url;

    /**
     * Wraps the name in square brackets, so the name smile gives "[smile]". A null name gives
     * "[null]" through string concatenation.
     */
    @Override
    public String getBoxName() {
        return "[" + name + "]";
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
