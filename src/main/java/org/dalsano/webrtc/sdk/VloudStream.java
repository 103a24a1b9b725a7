package org.dalsano.webrtc.sdk;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.Map;

import org.dalsano.webrtc.VideoCapturer;
import org.dalsano.webrtc.VideoSink;
import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;

/**
 * VloudStream defines stream configuration such as media included one stream(audio、video)
 */
public abstract class VloudStream {
  /**
   * local stream factory method
   *
   * @param config setting's definition
   * @return VloudStream
   */
  public static VloudStream create(VloudStreamConfig config) {
    // The only factory here, so every stream it makes is a VloudStreamImp.
    return new VloudStreamImp(config);
  }

  /**
   * add render from os
   *
   * @param render Media Render
   */
  public abstract void addRender(VideoSink render);

  /**
   * add an audio sink
   *
   * @param sink
   */
  public abstract void addSink(AudioSink sink);

  /**
   * add text logo
   *
   * @param logoId logo's tag,which can remove logo
   * @param text   text's content
   */
  public abstract void addTextLogo(String logoId, String text, String fontPath, int fontSize, int color, int startX, int startY, double alpha) throws IOException;

  /**
   * add image Logo
   *
   * @param logoId logo's tag,which can remove logo
   * @param bitmap image Bitmap from os
   * @param x      image left position
   * @param y      image top position
   * @param alpha  image transparency
   */
  public abstract void addImageLogo(String logoId, Bitmap bitmap, int x, int y, double alpha);

  /**
   * add image Logo
   *
   * @param logoId logo's tag,which can remove
   * @param bitmap image Bitmap from os
   * @param x      image left position
   * @param y      image top position
   * @param width  image width
   * @param height image height
   * @param alpha  image transparency
   */
  public abstract void addImageLogo(String logoId, Bitmap bitmap, int x, int y, int width, int height, double alpha);

  /**
   * remove logo
   *
   * @param id logo's tag,which were set in add logo method
   */
  public abstract void removeLogo(String id);

  /**
   * remove render
   *
   * @param render Media Render
   */
  public abstract void removeRender(VideoSink render);

  /**
   * remove an audio sink
   *
   * @param sink
   */
  public abstract void removeSink(AudioSink sink);


  /**
   * start preview
   */
  public abstract void preview();

  /**
   * publish to vloud server
   */
  public abstract void publish();

  /**
   * release vloud stream,
   * stop preview, stop publish or stop subscribe
   */
  public abstract void release();

  /**
   * enable audio , effects audio state for all stream
   * subscribe or publish or preview
   *
   * @param on
   */
  public abstract void enableAudio(boolean on);

  /**
   * enable video
   *
   * @param on
   */
  public abstract void enableVideo(boolean on);

  /**
   * set video format and bit rate
   */
  public abstract void setConfig(VloudStreamConfig config);

  /**
   * get current stream config
   *
   * @return
   */
  public abstract VloudStreamConfig getConfig();

  /**
   * Takes one observer; unregisterObserver takes no argument and removes whatever is registered.
   */
  public abstract void registerObserver(VloudStreamObserver observer);

  public abstract void unregisterObserver();

  /**
   * whether this is a local stream
   *
   * @return
   */
  public abstract boolean isLocal();

  /**
   * stop publish
   */
  public abstract void unPublish();

  /**
   * subscribe a stream
   */
  public abstract void subscribe();

  /**
   * Stops the local preview started by preview().
   */
  public abstract void unPreview();

  /**
   * stop subscribe
   */
  public abstract void unSubscribe();

  /**
   * start VloudBridge
   */
  public abstract void startBridge(String url, int mode);

  /**
   * Same as startBridge(url, mode) with an RTCP interval given in addition.
   */
  public abstract void startBridge(String url, int mode, int rtcpInterval);

  /**
   * stop VloudBridge
   */
  public abstract void stopBridge();

  /**
   * The int type selects the video stream; its values are fixed by the implementation.
   */
  public abstract void toggleVideoStream(int type);

  /**
   * 设置本地音频播放音量
   *
   * @param vol 音量大小
   */
  public abstract void setVolume(double vol);

  /**
   * 设置本地音频收录音量
   *
   * @param vol 音量大小
   */
  public abstract void setRecordVolume(int vol);

  /**
   * 获取本地音频收录音量
   *
   * @return 音量大小
   */
  public abstract int getRecordVolume();

  /**
   * @return VloudBridge's url
   */
  public abstract String getBridgeUrl();

  /**
   * Reports whether audio is enabled, unlike hasAudio, which reports whether an audio track
   * exists.
   */
  public abstract boolean isAudioEnable();

  public abstract boolean isVideoEnable();

  public abstract boolean hasAudio();

  public abstract boolean hasVideo();

  /**
   * start video analyser
   */
  public abstract void startReportStatus();

  /**
   * stop video analyser
   */
  public abstract void stopReportStatus();

  /**
   * Replaces the capturer that produces this stream's video.
   */
  public abstract void setVideoCapture(VideoCapturer vCapture);

  public abstract void setVideoEncoderMirror(boolean mirror);

  /**
   * Native handle for JNI calls; it must not be used after release().
   */
  public abstract long getNativeVloudStream();

  /**
   * get stream id
   *
   * @return
   */
  public abstract String getStreamId();

  /**
   * Owner user id of the stream.
   */
  public abstract String getUserId();

  public abstract String getRoomId();


  /**
   * get relation Stream Map
   *
   * @return
   */
  public abstract Map<String, String> getRelationalMap();
}
