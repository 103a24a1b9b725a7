/*
 * Whiteboard view state. The constructor sets only the size and offsets; doc id, page, dash type
 * and the flag ints stay at their defaults until assigned.
 */
package com.baijiayun.brtm.models;

public class BRTMWhiteboardViewInfo {
    public int isEnd;
    public boolean useRelativePage;
    public int dashType;
    public String docId;
    public int pageOfCurrentDoc;
    public int viewWidth, viewHeight;// window Size
    public int hasAppend;
    public int offsetWidth, offsetHeight;

    public BRTMWhiteboardViewInfo(int w, int h, int offsetW, int offsetH) {
        viewWidth = w;
        viewHeight = h;
        this.offsetWidth = offsetW;
        this.offsetHeight = offsetH;
    }
}
