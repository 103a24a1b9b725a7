package com.baijiayun.brtm;

/**
 * How a document shows: page images on the whiteboard, or animated slides in a web view.
 */
public enum BRTMDocumentType {
    /**
     * Adding or reordering constants shifts ordinal() values.
     */
    STATIC, ANIMATED
}
