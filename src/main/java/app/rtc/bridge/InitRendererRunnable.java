/*
 * Initializes a video renderer with event callbacks that do nothing; RenderCanvas posts this to
 * its main handler when its view first attaches to a window.
 */
package app.rtc.bridge;

import org.dalsano.webrtc.RendererCommon;
import org.dalsano.webrtc.sdk.VloudViewRenderer;

public class InitRendererRunnable implements Runnable {
    public final VloudViewRenderer renderer;

    /**
     * The canvas argument is accepted, but only the renderer is kept.
     */
    public InitRendererRunnable(RenderCanvas canvas, VloudViewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {

            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        });
    }
}
