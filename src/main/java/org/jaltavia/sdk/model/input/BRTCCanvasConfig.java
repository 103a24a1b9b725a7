/*
 * Carries the render and mirror settings for a view; the constructor takes the mirror mode and
 * sets rendering to BRTCVideoRenderModeFit.
 */
package org.jaltavia.sdk.model.input;

import org.jaltavia.sdk.Constant;

/**
 * BRTC 的填充设置
 */
public class BRTCCanvasConfig {

    /**
     * 画面的填充模式。
     */
    public Constant.BRTCVideoRenderMode render;

    /**
     * 画面的镜像模式。
     */
    public Constant.BRTCVideoMirrorMode mirror;

    public BRTCCanvasConfig(Constant.BRTCVideoMirrorMode mode) {
        this.mirror = mode;
        this.render = Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
    }
}
