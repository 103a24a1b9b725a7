/*
 * Runs each captured camera frame through an ordered, changeable chain of VloudVideoProcessor
 * stages. It then applies the capturer's adaptation parameters to the result and pushes the
 * adapted frame to whichever VideoSink was set last. Stages can be added, removed or cleared at
 * any time, and a frame already in flight keeps the stage list it started with. Frames created by
 * stages are released here. The frame handed in by the capturer is never released by this class.
 */
package org.dalsano.webrtc.sdk.video;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.VideoProcessor;
import org.dalsano.webrtc.VideoSink;

public class DefaultVideoProcessor extends VideoProcessor {

    /**
     * Copy-on-write, so the iteration in onFrameCaptured walks a snapshot and does not throw if
     * another thread edits the chain in the middle of a frame.
     */
    private List<VloudVideoProcessor> processors = new CopyOnWriteArrayList<>();
    private VideoSink sink;

    public void addProcessor(VloudVideoProcessor processor){
        processors.add(processor);
    }

    public void clearProcessor(){
        processors.clear();
    }

    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onFrameCaptured(VideoFrame videoFrame, FrameAdaptationParameters frameAdaptationParameters) {
        VideoFrame frame = videoFrame;
        Iterator<VloudVideoProcessor> iterator = processors.iterator();
        while (iterator.hasNext()){
            // Each processor gets the previous one's output; with no processors the original frame
            // passes through unchanged. A frame made by an earlier processor is released once the
            // next one has replaced it.
            VideoFrame processed = iterator.next().ProcessorVideoFrame(frame);
            if (frame != videoFrame && processed != frame) {
                frame.release();
            }
            frame = processed;
        }

        VideoFrame adaptedVideoFrame = VideoProcessor.applyFrameAdaptationParameters(frame, frameAdaptationParameters);
        // When adaptation returns null, the frame is dropped and the sink receives nothing for
        // this capture.
        if (adaptedVideoFrame != null) {
            onFrameCaptured(adaptedVideoFrame);
            adaptedVideoFrame.release();
        }
        // Releases the last stage's own output once the adapted copy has been delivered. If no
        // stage replaced the input, nothing is released, because the capturer still owns that
        // frame.
        if(frame != videoFrame){
            frame.release();
        }
    }

    public void removeProcessor(VloudVideoProcessor processor){
        processors.remove(processor);
    }

    @Override
    public void setSink(VideoSink videoSink) {
        sink = videoSink;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Read once into a local, so a concurrent setSink(null) between the check and the call
        // cannot cause a null dereference.
        VideoSink sink = this.sink;
        if(sink != null){
            sink.onFrame(frame);
        }
    }

}
