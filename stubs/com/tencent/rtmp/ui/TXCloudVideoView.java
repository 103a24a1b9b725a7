package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the TRTC SDK's video view. The stand-in TRTCCloud renders into it by painting it
 * while video reaches it.
 */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
