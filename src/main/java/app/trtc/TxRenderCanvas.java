package app.trtc;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

/**
 * A TXCloudVideoView placed in the container of a canvas: the view keeps the video's aspect and
 * fits into the container or fills it, following the render mode.
 */
public class TxRenderCanvas extends BRTCCanvas {
    public FrameLayout container;
    public int videoWidth;
    public int videoHeight;

    public TxRenderCanvas(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The view is a TXCloudVideoView. relayout, detach, setMirror and setZOrderMediaOverlay
        // all act on it.
        view = new TXCloudVideoView(context);
    }

    /**
     * Sizes the view from the video and container sizes; nothing happens until both are known.
     */
    public void relayout() {
        // The work runs later on mainHandler. Sizes and the render mode are read when it runs, not
        // when relayout is called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns without change. A later relayout, from a container resize or a new video
                // size, does the work.
                if (container == null || videoWidth <= 0 || videoHeight <= 0
                        || container.getWidth() <= 0 || container.getHeight() <= 0)
                    return;
                // Example: container 640x480, video 1280x720 gives scaleX 0.5 and scaleY 0.667.
                // Fit uses 0.5 for a 640x360 view. Fill uses 0.667 for 853x480, wider than the
                // container.
                float scaleX = (float) container.getWidth() / videoWidth;
                float scaleY = (float) container.getHeight() / videoHeight;
                float scale = renderMode == Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill
                        ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
                // Centred, so any overflow from fill is split evenly on both sides.
                view.setLayoutParams(new FrameLayout.LayoutParams(Math.round(videoWidth * scale),
                        Math.round(videoHeight * scale), Gravity.CENTER));
            }
        });
    }

    /**
     * Takes the view out of its container.
     */
    public void detach() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent is checked when the post runs, since the view may have been removed
                // in the meantime.
                if (view.getParent() != null)
                    ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }

    @Override
    public void setMirror(Constant.BRTCVideoMirrorMode mirror) {
        // The mode is stored at once, so it is set before the posted flip runs.
        this.mirror = mirror;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Mirroring flips the view horizontally with scale -1. The video frames themselves
                // are not changed.
                view.setScaleX(mirror == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorModeEnabled ? -1f : 1f);
            }
        });
    }

    @Override
    public void setRenderMode(Constant.BRTCVideoRenderMode renderMode) {
        this.renderMode = renderMode;
        // Switching between fit and fill needs a new view size.
        relayout();
    }

    /**
     * An overlay view is raised above the other views of its window.
     */
    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Elevation 1 lifts the view above siblings left at 0.
                view.setZ(isMediaOverlay ? 1f : 0f);
            }
        });
    }
}
