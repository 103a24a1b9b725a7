/*
 * Releases a video renderer as a posted task; RenderCanvas posts it when its view detaches,
 * pairing it with InitRendererRunnable.
 */
package app.rtc.bridge;

import org.dalsano.webrtc.sdk.VloudViewRenderer;

public class ReleaseRendererRunnable implements Runnable {
    public final VloudViewRenderer renderer;

    public ReleaseRendererRunnable(RenderCanvas canvas, VloudViewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.release();
    }
}
