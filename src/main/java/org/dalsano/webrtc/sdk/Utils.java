package org.dalsano.webrtc.sdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.YuvHelper;

public class Utils {
  /**
   * This is a utility function that could convert VideoFrame to JPEG byte[]
   *
   * @param videoFrame video frame to convert
   * @param quality    JPEG compression quality
   * @return converted JPEG byte[]
   */
  public static byte[] videoFrameToJpegByteArray(VideoFrame videoFrame, int quality) {
    // toI420 returns a buffer that must be released, which is done only after the JPEG is written.
    VideoFrame.I420Buffer mI420Buffer = videoFrame.getBuffer().toI420();

    int mYStride = mI420Buffer.getStrideY();
    int mYSize = mYStride * mI420Buffer.getHeight();
    int mUStride = mI420Buffer.getStrideU();
    // Chroma planes have half the rows of luma; for a 640x480 frame with stride 640, U takes
    // 640*480/2 = 153600 bytes.
    int mUSize = mUStride * mI420Buffer.getHeight() / 2;
    int mVStride = mI420Buffer.getStrideV();
    int mVSize = mVStride * mI420Buffer.getHeight() / 2;

    // Sized as the sum of all three planes, which is at least the NV21 layout of Y plus
    // interleaved VU for even dimensions.
    ByteBuffer mNV21Buffer = ByteBuffer.allocateDirect(mYSize + mUSize + mVSize);

    // U and V planes are passed swapped so the interleaved output is NV21
    YuvHelper.I420ToNV12(
      mI420Buffer.getDataY(),
      mI420Buffer.getStrideY(),
      mI420Buffer.getDataV(),
      mI420Buffer.getStrideV(),
      mI420Buffer.getDataU(),
      mI420Buffer.getStrideU(),
      mNV21Buffer,
      mI420Buffer.getWidth(),
      mI420Buffer.getHeight()
    );

    // The heap array matches the direct buffer size so get() copies the whole buffer without
    // underflow.
    byte[] mNV21 = new byte[mYSize + mUSize + mVSize];

    ((Buffer) mNV21Buffer).rewind();
    // Cast to Buffer keeps rewind() binary compatible across Java versions; without the rewind
    // get() would start past the data.
    mNV21Buffer.get(mNV21);

    // Null strides let YuvImage assume rows packed at the frame width.
    YuvImage mImage = new YuvImage(mNV21, ImageFormat.NV21, mI420Buffer.getWidth(), mI420Buffer.getHeight(), null);
    ByteArrayOutputStream mStream = new ByteArrayOutputStream(mYSize + mUSize + mVSize);

    // Quality is passed straight to compressToJpeg, which takes a value from 0 to 100.
    mImage.compressToJpeg(new Rect(0, 0, mI420Buffer.getWidth(), mI420Buffer.getHeight()), quality, mStream);

    // Releasing before toByteArray is fine because the JPEG bytes already live in the stream.
    mI420Buffer.release();

    return mStream.toByteArray();
  }
}
