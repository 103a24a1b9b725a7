/*
 * One stage of the frame chain: it takes a frame and returns it or a replacement, and it has start
 * and stop hooks.
 */
package org.dalsano.webrtc.sdk.video;

import org.dalsano.webrtc.VideoFrame;

public interface VloudVideoProcessor {
    VideoFrame ProcessorVideoFrame(VideoFrame frame);
    void start();
    void stop();
}
