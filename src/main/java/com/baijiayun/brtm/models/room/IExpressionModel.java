/*
 * Read-only view of an expression entry, implemented by BRTMExpressionModel.
 */
package com.baijiayun.brtm.models.room;

public interface IExpressionModel {
    String getBoxName();

    String getKey();

    String getName();

    String getNameEn();

    String getUrl();
}
