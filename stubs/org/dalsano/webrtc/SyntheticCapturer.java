// Part of the stand-in for the WebRTC library: a capturer with no device behind it that makes
// synthetic I420 frames (a flat picture whose brightness tells its source apart) at the asked
// size and rate on its own thread, and hands them to its CapturerObserver.
package org.dalsano.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract class SyntheticCapturer implements VideoCapturer {
  private static final ScheduledExecutorService clock =
      Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "synthetic_capture_thread");
        thread.setDaemon(true);
        return thread;
      });

  private volatile CapturerObserver observer;
  private ScheduledFuture<?> task;
  private int width;
  private int height;

  /** Luma value of the frames; each source has its own. */
  abstract int luma();

  /** Whether frames are sent at this moment. */
  boolean sending() {
    return true;
  }

  @Override
  public synchronized void initialize(CapturerObserver observer) {
    this.observer = observer;
  }

  @Override
  public synchronized void startCapture(int width, int height, int framerate) {
    if (task != null) {
      return;
    }
    this.width = width;
    this.height = height;
    if (observer == null) {
      return;
    }
    observer.onCapturerStarted(true);
    task = clock.scheduleAtFixedRate(() -> {
      CapturerObserver target = observer;
      if (target == null || !sending()) {
        return;
      }
      JavaI420Buffer buffer = JavaI420Buffer.allocate(this.width, this.height);
      fill(buffer.getDataY(), luma());
      fill(buffer.getDataU(), 128);
      fill(buffer.getDataV(), 128);
      target.onFrameCaptured(new VideoFrame(buffer, 0, System.nanoTime()));
    }, 0, 1000 / Math.max(1, framerate), TimeUnit.MILLISECONDS);
  }

  private static void fill(java.nio.ByteBuffer plane, int value) {
    byte[] bytes = new byte[plane.remaining()];
    java.util.Arrays.fill(bytes, (byte) value);
    plane.put(bytes);
  }

  @Override
  public synchronized void stopCapture() {
    if (task != null) {
      task.cancel(false);
      task = null;
      if (observer != null) {
        observer.onCapturerStopped();
      }
    }
  }
}
