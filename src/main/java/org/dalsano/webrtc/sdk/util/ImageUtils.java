/*
 * Converts a video frame to JPEG bytes. The frame is converted to I420, its planes are repacked
 * into one interleaved buffer, and YuvImage compresses that buffer as NV21 at the given quality.
 */
package org.dalsano.webrtc.sdk.util;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.YuvHelper;

public class ImageUtils {

  // 将 VideoFrame 对象转换为JPEG格式 ByteArray 对象
  public static  byte[] videoFrameToJpegByteArray(VideoFrame videoFrame, int quality) {
    byte[] rawByte;
    VideoFrame.I420Buffer yuvBuffer = videoFrame.getBuffer().toI420();
    // Buffer size is stride times height for Y plus half that for each chroma plane; e.g. Y stride
    // 640, chroma stride 320 and height 480 give 307200 + 76800 + 76800.
    int bufferY = yuvBuffer.getStrideY() * yuvBuffer.getHeight();
    int bufferU = yuvBuffer.getStrideU() * yuvBuffer.getHeight() / 2;
    int bufferV = yuvBuffer.getStrideV() * yuvBuffer.getHeight() / 2;
    int bufferSize =  bufferY + bufferU + bufferV;
    ByteBuffer nv21Buffer = ByteBuffer.allocateDirect(bufferSize);
    // V is passed in the U position, so the interleaved chroma comes out V first, the order NV21
    // uses.
    YuvHelper.I420ToNV12(yuvBuffer.getDataY(), yuvBuffer.getStrideY(),
            yuvBuffer.getDataV(), yuvBuffer.getStrideV(),
            yuvBuffer.getDataU(), yuvBuffer.getStrideU(), nv21Buffer,
            yuvBuffer.getWidth(), yuvBuffer.getHeight());
    rawByte = new byte[bufferSize];
    nv21Buffer.rewind();
    nv21Buffer.get(rawByte);
    YuvImage yuvImage = new YuvImage(rawByte, ImageFormat.NV21, yuvBuffer.getWidth(),
            yuvBuffer.getHeight(), /* strides= */ null);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(bufferSize);
    yuvImage.compressToJpeg(
            new Rect(0, 0, yuvBuffer.getWidth(), yuvBuffer.getHeight()), quality, outputStream);
    // The I420 buffer produced by toI420 is released once compression is done.
    yuvBuffer.release();
    return outputStream.toByteArray();
  }
}
