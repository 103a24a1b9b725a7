package com.baijiayun.brtm.models;

/**
 * Base of the models that the sockets and the web server parse.
 */
public class BRTMDataModel {
}
