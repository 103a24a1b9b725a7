/*
 * Base for views that show video. The constructor sets the defaults, Fit rendering and mirroring
 * Disabled, plus a main-looper Handler, before calling the subclass's init.
 */
package org.jaltavia.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class BRTCCanvas {

    public View view;
    public Context context;
    public Constant.BRTCVideoMirrorMode mirror;
    public Constant.BRTCVideoRenderMode renderMode;
    public Handler mainHandler;

    public BRTCCanvas(Context context) {
        this.context = context;
        // context must be non-null, because getMainLooper is called on it immediately.
        this.mainHandler = new Handler(context.getMainLooper());
        this.mirror = Constant.BRTCVideoMirrorMode.BRTCVideoMirrorModeDisabled;
        this.renderMode = Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
        // init runs before the subclass's own field initialisers and constructor body. It can rely
        // only on the fields set above.
        init();
    }

    public abstract void init();

    public abstract void setMirror(Constant.BRTCVideoMirrorMode mirror);

    public abstract void setRenderMode(Constant.BRTCVideoRenderMode renderMode);

    public abstract void setZOrderMediaOverlay(boolean isMediaOverlay);

    public Constant.BRTCVideoMirrorMode getMirror() {
        return mirror;
    }

    public Constant.BRTCVideoRenderMode getRenderMode() {
        return renderMode;
    }

    public View getView() {
        return view;
    }

}
