package com.baijiayun.brtm.ppt.listener;

import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;

/**
 * Callbacks for animated PPT paging; the page count is reported per document fid.
 */
public interface BRTMAnimPPTListener {
    void onPageChangeStarted(boolean isMtl);

    void onPageChangeEnd(BRTMAnimPPTPageChangeEndModel model);

    void onPageCountChanged(String fid, int count);

    void onPageSizeChanged(int width, int height);

    void onMaxPageChanged(int max);
}
