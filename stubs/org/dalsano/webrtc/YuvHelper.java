// Stand-in for the WebRTC library's libyuv helper, done in Java: I420 planes to NV12 (Y plane,
// then interleaved U/V).
package org.dalsano.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
  public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
      ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
    int chromaWidth = (width + 1) / 2;
    int chromaHeight = (height + 1) / 2;
    dst.clear();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        dst.put(srcY.get(y * srcStrideY + x));
      }
    }
    for (int y = 0; y < chromaHeight; y++) {
      for (int x = 0; x < chromaWidth; x++) {
        dst.put(srcU.get(y * srcStrideU + x));
        dst.put(srcV.get(y * srcStrideV + x));
      }
    }
  }
}
