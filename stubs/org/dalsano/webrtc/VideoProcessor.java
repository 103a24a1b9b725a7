// Stand-in for the library's video processor: a capturer observer that hands frames on to a sink
// after adapting them.
package org.dalsano.webrtc;

public abstract class VideoProcessor implements CapturerObserver {
  public static class FrameAdaptationParameters {
    public final int cropX;
    public final int cropY;
    public final int cropWidth;
    public final int cropHeight;
    public final int scaleWidth;
    public final int scaleHeight;
    public final long timestampNs;
    public final boolean drop;

    public FrameAdaptationParameters(int cropX, int cropY, int cropWidth, int cropHeight,
        int scaleWidth, int scaleHeight, long timestampNs, boolean drop) {
      this.cropX = cropX;
      this.cropY = cropY;
      this.cropWidth = cropWidth;
      this.cropHeight = cropHeight;
      this.scaleWidth = scaleWidth;
      this.scaleHeight = scaleHeight;
      this.timestampNs = timestampNs;
      this.drop = drop;
    }
  }

  /**
   * Abstract in this stub, while the library gives it a default body that adapts the frame and
   * passes any result to onFrameCaptured(VideoFrame).
   */
  public abstract void onFrameCaptured(VideoFrame frame, FrameAdaptationParameters parameters);

  public abstract void setSink(VideoSink sink);

  /** Returns null for a dropped frame; otherwise a frame of the scaled size, rotation kept. */
  public static VideoFrame applyFrameAdaptationParameters(
      VideoFrame frame, FrameAdaptationParameters parameters) {
    if (parameters.drop) {
      return null;
    }
    // This stub scales by picking the nearest source pixel in Java, while the library uses the
    // buffer's own cropAndScale.
    VideoFrame.I420Buffer src = frame.getBuffer().toI420();
    JavaI420Buffer dst = JavaI420Buffer.allocate(parameters.scaleWidth, parameters.scaleHeight);
    scalePlane(src.getDataY(), src.getStrideY(), parameters.cropX, parameters.cropY,
        parameters.cropWidth, parameters.cropHeight,
        dst.getDataY(), dst.getStrideY(), parameters.scaleWidth, parameters.scaleHeight);
    scalePlane(src.getDataU(), src.getStrideU(), parameters.cropX / 2, parameters.cropY / 2,
        (parameters.cropWidth + 1) / 2, (parameters.cropHeight + 1) / 2,
        dst.getDataU(), dst.getStrideU(), (parameters.scaleWidth + 1) / 2, (parameters.scaleHeight + 1) / 2);
    scalePlane(src.getDataV(), src.getStrideV(), parameters.cropX / 2, parameters.cropY / 2,
        (parameters.cropWidth + 1) / 2, (parameters.cropHeight + 1) / 2,
        dst.getDataV(), dst.getStrideV(), (parameters.scaleWidth + 1) / 2, (parameters.scaleHeight + 1) / 2);
    src.release();
    return new VideoFrame(dst, frame.getRotation(), parameters.timestampNs);
  }

  static void scalePlane(java.nio.ByteBuffer src, int srcStride, int x0, int y0, int w, int h,
      java.nio.ByteBuffer dst, int dstStride, int dw, int dh) {
    for (int y = 0; y < dh; y++) {
      for (int x = 0; x < dw; x++) {
        dst.put(y * dstStride + x, src.get((y0 + y * h / dh) * srcStride + x0 + x * w / dw));
      }
    }
  }
}
