/*
 * Wraps a VloudViewRenderer as an SDK canvas view. The renderer is initialized on the main handler
 * when the view attaches to a window and released when it detaches, and the attached flag keeps
 * the two in alternation. Mirror, scaling and z-order changes are also posted to the main handler,
 * so they take effect after the call returns. Render mode changes need the container to be set,
 * and z-order changes re-add the view to that container.
 */
package app.rtc.bridge;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.dalsano.webrtc.RendererCommon;
import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class RenderCanvas extends BRTCCanvas {
    public FrameLayout container;
    /**
     * Prevents init or release from being posted twice when attach or detach events repeat.
     */
    public boolean attached = false;
    public RenderCanvas(Context context) {
        super(context);
    }

    @Override
    public void init() {
        VloudViewRenderer renderer = new VloudViewRenderer(context);
        view = renderer;
        renderer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!attached) {
                    VloudViewRenderer renderer = (VloudViewRenderer)view;
                    mainHandler.post(new InitRendererRunnable(RenderCanvas.this, renderer));
                    attached = true;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (attached) {
                    VloudViewRenderer renderer = (VloudViewRenderer)view;
                    mainHandler.post(new ReleaseRendererRunnable(RenderCanvas.this, renderer));
                    attached = false;
                }
            }
        });
        // Applies the inherited mirror and render mode fields to the new renderer. setRenderMode
        // does nothing at this point unless the container is already set.
        setMirror(mirror);
        setRenderMode(renderMode);
    }

    @Override
    public void setMirror(Constant.BRTCVideoMirrorMode mode) {
        VloudViewRenderer renderer = (VloudViewRenderer) view;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // only the first mirror mode mirrors the view
                if (mode.ordinal() != 0) {
                    renderer.setMirror(false);
                } else {
                    renderer.setMirror(true);
                }
                renderer.requestLayout();
            }
        });
    }

    @Override
    public void setRenderMode(Constant.BRTCVideoRenderMode mode) {
        // Without a container the mode is not applied. StreamHolder.bindRender calls setRenderMode
        // again once a mode has been set.
        if (container == null) {
            return;
        }
        VloudViewRenderer renderer = (VloudViewRenderer) view;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // the second render mode fills the view, all others fit into it
                if (mode.ordinal() != 1) {
                    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                } else {
                    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                }
                renderer.requestLayout();
            }
        });
    }

    @Override
    public void setZOrderMediaOverlay(boolean overlay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VloudViewRenderer renderer = (VloudViewRenderer)view;
                renderer.setZOrderMediaOverlay(overlay);
                // Removing and re-adding the view with its current layout params lets the new
                // z-order apply. Any other children of the container are removed as well.
                container.removeAllViews();
                container.addView(renderer, renderer.getLayoutParams());
            }
        });
    }
}
