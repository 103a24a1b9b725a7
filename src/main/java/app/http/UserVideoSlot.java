package app.http;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * A tile of the one-to-one call screen: a VideoItemView whose video area holds a BRTCCanvas. The
 * inflated tile is getView(), placed by the caller.
 */
public class UserVideoSlot extends VideoItemView {
    public BRTCCanvas brtcCanvas;

    public UserVideoSlot(Context context) {
        super(context);
    }

    public BRTCCanvas getCanvas() {
        return brtcCanvas;
    }

    /**
     * The canvas's view is taken out of the layout that showed it before.
     */
    public void setLyVideoView(BRTCCanvas canvas) {
        // The canvas is kept so getCanvas returns the canvas whose view is shown.
        brtcCanvas = canvas;
        View view = canvas.getView();
        // A View can have only one parent, so the canvas view is detached first to let
        // setVideoView add it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setVideoView(view);
    }
}
