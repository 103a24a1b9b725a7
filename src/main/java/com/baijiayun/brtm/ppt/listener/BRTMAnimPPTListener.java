package com.baijiayun.brtm.ppt.listener;

import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;

/**
 * Callbacks for animated PPT paging; the page count is reported per document id.
 */
public interface BRTMAnimPPTListener {
    void onPageChangeStarted(boolean isStepChange);

    void onPageChangeEnd(BRTMAnimPPTPageChangeEndModel model);

    void onPageCountChanged(String docId, int count);

    void onPageSizeChanged(int width, int height);

    void onMaxPageChanged(int max);
}
