/*
 * Canvas that can exist before the real renderer. init gives it only an empty FrameLayout filling
 * its parent. Mirror and render mode are stored in the inherited fields and passed on whenever
 * target is set. The z-order flag is recorded in pendingZOrderOnTop only while target is null;
 * once a target exists, the flag goes straight through to it.
 */
package app.rtc;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class ProxyCanvas extends BRTCCanvas {
    public BRTCCanvas target = null;
    public boolean pendingZOrderOnTop = false;

    public ProxyCanvas(Context context) {
        super(context);
    }

    @Override
    public void init() {
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void setMirror(Constant.BRTCVideoMirrorMode mirror) {
        this.mirror = mirror;
        if (target != null)
            target.setMirror(mirror);
    }

    @Override
    public void setRenderMode(Constant.BRTCVideoRenderMode renderMode) {
        this.renderMode = renderMode;
        if (target != null)
            target.setRenderMode(renderMode);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (target != null)
            target.setZOrderMediaOverlay(isMediaOverlay);
        else
            pendingZOrderOnTop = isMediaOverlay;
    }
}
