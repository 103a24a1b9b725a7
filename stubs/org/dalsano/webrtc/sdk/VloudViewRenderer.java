// Stand-in for the native Vloud media engine's video view: a View and a VideoSink. Once init()
// has been called, and until release(), it takes frames, reports the first one and each change
// of size to its RendererEvents, and draws the last frame's brightness as a flat grey (mirror,
// scaling and z-order do not change a flat picture).
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.dalsano.webrtc.RendererCommon;
import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.VideoSink;

public class VloudViewRenderer extends View implements VideoSink {
  private RendererCommon.RendererEvents events;
  private boolean firstFrameRendered;
  private int frameWidth;
  private int frameHeight;
  private int frameRotation;
  private volatile int luma = -1;

  public VloudViewRenderer(Context context) {
    super(context);
  }

  public synchronized void init(RendererCommon.RendererEvents rendererEvents) {
    events = rendererEvents;
    firstFrameRendered = false;
  }

  public synchronized void release() {
    events = null;
  }

  public void setMirror(boolean mirror) {}

  public void setScalingType(RendererCommon.ScalingType scalingType) {}

  public void setZOrderMediaOverlay(boolean isMediaOverlay) {}

  @Override
  public void onFrame(VideoFrame frame) {
    RendererCommon.RendererEvents current;
    boolean first;
    boolean resized;
    synchronized (this) {
      current = events;
      if (current == null) {
        return;
      }
      first = !firstFrameRendered;
      firstFrameRendered = true;
      resized = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
          || frame.getRotation() != frameRotation;
      frameWidth = frame.getRotatedWidth();
      frameHeight = frame.getRotatedHeight();
      frameRotation = frame.getRotation();
    }
    VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
    luma = buffer.getDataY().get(0) & 0xff;
    buffer.release();
    if (first) {
      current.onFirstFrameRendered();
    }
    if (resized) {
      current.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int value = luma;
    if (value >= 0) {
      canvas.drawColor(Color.rgb(value, value, value));
    }
  }
}
