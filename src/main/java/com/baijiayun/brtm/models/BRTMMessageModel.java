/*
 * Subclass of BRTMDataModel that adds no fields or methods of its own.
 */
package com.baijiayun.brtm.models;

public class BRTMMessageModel extends BRTMDataModel {


}
