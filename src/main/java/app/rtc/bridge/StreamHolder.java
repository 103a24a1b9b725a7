/*
 * Holds a user's stream together with the canvas and sink that should draw it, so render targets
 * can be chosen before the stream exists and attached once it arrives. bindRender swaps targets on
 * a live stream, and setStream attaches stored targets to a new stream. The render mode is
 * reapplied to a bound canvas only once renderModeSet is true.
 */
package app.rtc.bridge;

import org.dalsano.webrtc.VideoSink;
import org.dalsano.webrtc.sdk.VloudStream;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.model.output.BRTCStream;

public class StreamHolder {
    public BRTCStream brtcStream;
    public VloudStream stream;
    public BRTCCanvas canvas;
    public VideoSink sink;
    public Constant.BRTCVideoRenderMode renderMode;
    public boolean renderModeSet = false;
    public Constant.BRTCVideoStreamType streamType;

    public boolean ready;

    public StreamHolder(String userId) {
        // The user id fills both BRTCStream constructor arguments. The defaults are fit rendering
        // and the big stream type.
        this.brtcStream = new BRTCStream(userId, userId);
        renderMode = Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
        streamType = Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
    }

    public void bindRender(BRTCCanvas canvas, VideoSink sink) {
        try {
            // Without a stream, only the targets are stored; setStream attaches them later.
            if (this.stream == null) {
                this.canvas = canvas;
                this.sink = sink;
                return;
            }
            // Old targets are removed before new ones are added, so rebinding the same canvas does
            // not add its view twice. Passing null for both arguments simply detaches everything.
            if (this.canvas != null) {
                this.stream.removeRender((VideoSink) this.canvas.getView());
            }
            if (this.sink != null) {
                this.stream.removeRender(this.sink);
            }

            this.canvas = canvas;
            if (this.canvas != null) {
                if (renderModeSet) {
                    this.canvas.setRenderMode(renderMode);
                }
                this.stream.addRender((VideoSink) this.canvas.getView());
            }

            this.sink = sink;
            if (this.sink != null) {
                this.stream.addRender(this.sink);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the canvas view and the sink stored earlier to the new stream.
     */
    public void setStream(VloudStream stream) {
        this.stream = stream;
        if (canvas != null && this.stream != null) {
            this.stream.addRender((VideoSink) canvas.getView());
        }
        if (sink != null && this.stream != null) {
            this.stream.addRender(sink);
        }
    }
}
