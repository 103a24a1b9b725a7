package app.trtc;

import org.jaltavia.sdk.model.output.BRTCStream;

/**
 * One user's stream on the TRTC engine, with the view it renders in and the video size its first
 * frame reported.
 */
public class RemoteStream {
    public BRTCStream stream;
    public TxRenderCanvas view;
    public int width;
    public int height;

    public RemoteStream(String uid) {
        // The user id serves as the stream id too.
        stream = new BRTCStream(uid, uid);
    }

    /**
     * null detaches the current view. A new view takes the known video size.
     */
    public void setView(TxRenderCanvas view) {
        // Only a different old view is detached. Setting the same view again leaves it attached.
        if (this.view != null && this.view != view)
            this.view.detach();
        this.view = view;
        // width > 0 means the first frame's size has arrived. Until then the new view keeps
        // waiting for a size.
        if (view != null && width > 0) {
            view.videoWidth = width;
            view.videoHeight = height;
            view.relayout();
        }
    }
}
