// Stand-in for the native Vloud media engine's stream. A local stream runs its capturer while it
// is previewed or published and hands the synthetic frames to its renders; published, it sends
// them, and a 48 kHz mono 16-bit tone from a synthetic microphone (scaled by the record volume),
// to the other members of the room. Each of them gets its own remote stream for it, which after
// subscribe() hands the frames (at the chosen layer's size) to its renders and the PCM to its
// audio sinks, as long as both sides have them enabled. Publishing, subscribing and changes of
// the audio/video state reach the observers on the client's signalling thread; reports with
// statistics counted from what was sent and received follow every statistics interval after
// startReportStatus().
package org.dalsano.webrtc.sdk;

import android.graphics.Bitmap;
import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.dalsano.webrtc.CapturerObserver;
import org.dalsano.webrtc.VideoCapturer;
import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.VideoProcessor;
import org.dalsano.webrtc.VideoSink;
import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.VloudStatsReport;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class VloudStreamImp extends VloudStream {
  private static final int SAMPLE_RATE = 48000;
  private static final int BLOCK_MS = 10;
  private static final int BLOCK_SAMPLES = SAMPLE_RATE * BLOCK_MS / 1000;

  public interface StreamVideoTrackObserver {
    void onVideoTrackAdded(VloudStream stream);

    void onVideoTrackRemoved(VloudStream stream);
  }

  public interface StreamAudioTrackObserver {
    void onAudioTrackAdded(VloudStream stream);

    void onAudioTrackRemoved(VloudStream stream);
  }

  public interface StreamInfoObserver {
    void OnStreamFailed(int errorCode, String reason);

    void onStreamStateChange(VloudStream stream, StreamState streamState);

    void onStreamConnectionChange(VloudStream stream, ConnectionState connectionState);

    void onStreamBridgeStateChange(VloudStream stream, boolean bridging);

    void onStreamAVStateChange(VloudStream stream, boolean audioEnable, boolean videoEnable);

    void onStreamReport(VloudStream stream, VloudStatsReport report);

    void onStreamAudioReport(VloudStream stream, VloudStatsReport report);

    void OnStartAnalyze(VloudStream stream, String info);

    void OnStopAnalyze(VloudStream stream, String info);

    void OnAnalyzeData(VloudStream stream, String info);

    void OnAnalyzeError(VloudStream stream, String info);
  }

  public enum StreamState {}

  public enum ConnectionState { Connected }

  private VloudStreamConfig config;
  /** the local stream a remote stream stands for; null for a local stream */
  private final VloudStreamImp source;
  /** for a local stream the publishing client, for a remote one the subscribing client */
  volatile VloudClientImp client;
  private final List<VideoSink> renders = new CopyOnWriteArrayList<>();
  private final List<AudioSink> sinks = new CopyOnWriteArrayList<>();
  /** Held while frames or PCM reach the renders and sinks, so that like the native engine's
   *  removeRender, removeSink, unSubscribe and release return only when no call is under way. */
  private final Object delivery = new Object();
  private final Map<VloudClientImp, VloudStreamImp> subscribers = new ConcurrentHashMap<>();
  private volatile VloudStreamObserver observer;
  private VideoCapturer capturer;
  private boolean capturing;
  private volatile boolean previewing;
  volatile boolean published;
  private volatile boolean subscribed;
  private volatile boolean released;
  private volatile boolean audioEnabled;
  private volatile boolean videoEnabled;
  private volatile int recordVolume = 100;
  private volatile double volume = 1.0;
  /** layer asked for by toggleVideoStream, null until then */
  private volatile Integer layer;
  private String bridgeUrl;
  private ScheduledFuture<?> microphone;
  private ScheduledFuture<?> reports;
  private long samplesMade;
  // counters for the statistics: video frames and bytes, audio packets and bytes
  private long frames;
  private long videoBytes;
  private long audioPackets;
  private long audioBytes;
  private int frameWidth;
  private int frameHeight;
  private long lastFrames;
  private long lastVideoBytes;
  private long lastAudioBytes;
  private long lastReport;

  private final CapturerObserver captureObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {}

    @Override
    public void onCapturerStopped() {}

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      onLocalFrame(frame);
    }
  };

  public VloudStreamImp(VloudStreamConfig config) {
    this.config = config;
    this.source = null;
    this.audioEnabled = config.getAudioEnable();
    this.videoEnabled = config.getVideoEnable();
  }

  /** A remote stream: the source stream as the given member receives it. */
  private VloudStreamImp(VloudStreamImp source, VloudClientImp subscriber) {
    this.source = source;
    this.client = subscriber;
    this.config = copyConfig(source);
    this.audioEnabled = true;
    this.videoEnabled = true;
  }

  private static VloudStreamConfig copyConfig(VloudStreamImp source) {
    VloudStreamConfig from = source.config;
    VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create()
        .setStreamId(from.getStreamId())
        .setHasAudio(from.getHasAudio())
        .setHasVideo(from.getHasVideo())
        .setAudioEnable(source.audioEnabled)
        .setVideoEnable(source.videoEnabled)
        .setAudioCodec(from.getAudioCodec())
        .setVideoCodec(from.getVideoCodec())
        .setFps(from.getFps())
        .setAudioBandWidth(from.getAudioBandWidth())
        .setVloudDegradationPreference(from.getDegradationPreference());
    for (VloudStreamConfig.VideoInfo info : from.getVideoInfos()) {
      builder.addVideoInfo(info.getWidth(), info.getHeight(), info.getBitrate());
    }
    return builder.getConfig();
  }

  /** The remote stream that stands for this local stream at the given member; SERVER held. */
  VloudStreamImp remoteFor(VloudClientImp member) {
    VloudStreamImp remote = subscribers.get(member);
    if (remote == null) {
      remote = new VloudStreamImp(this, member);
      subscribers.put(member, remote);
      member.remoteStreams.add(remote);
    }
    return remote;
  }

  private void notifyObserver(VloudClientImp at, java.util.function.Consumer<VloudStreamObserver> call) {
    if (at == null) {
      return;
    }
    at.post(() -> {
      VloudStreamObserver current = observer;
      if (current != null && !released) {
        call.accept(current);
      }
    });
  }

  // ---- capture, frames and audio ----

  private synchronized void updateCapture() {
    boolean wanted = capturer != null && !released && (previewing || published);
    if (wanted && !capturing) {
      VloudStreamConfig.VideoInfo main = mainLayer(config);
      capturer.initialize(captureObserver);
      capturer.startCapture(main.getWidth(), main.getHeight(), fps());
      capturing = true;
    } else if (!wanted && capturing) {
      capturing = false;
      capturer.stopCapture();
    }
    boolean speaking = !released && config.getHasAudio() && (previewing || published);
    if (speaking && microphone == null) {
      microphone = VloudClientImp.timer.scheduleAtFixedRate(
          this::onMicrophone, BLOCK_MS, BLOCK_MS, TimeUnit.MILLISECONDS);
    } else if (!speaking && microphone != null) {
      microphone.cancel(false);
      microphone = null;
    }
  }

  private int fps() {
    return config.getFps() > 0 ? config.getFps() : 15;
  }

  private static VloudStreamConfig.VideoInfo mainLayer(VloudStreamConfig config) {
    List<VloudStreamConfig.VideoInfo> infos = config.getVideoInfos();
    if (infos.isEmpty()) {
      return new VloudStreamConfig.VideoInfo(640, 360, 400);
    }
    // the builder sorts the layers by size, the main one last
    return Collections.max(infos);
  }

  private void onLocalFrame(VideoFrame frame) {
    synchronized (delivery) {
      if (released) {
        return;
      }
      for (VideoSink render : renders) {
        render.onFrame(frame);
      }
      if (published && videoEnabled && config.getHasVideo()) {
        count(frame);
        for (VloudStreamImp remote : subscribers.values()) {
          remote.onRemoteFrame(frame);
        }
      }
    }
  }

  private synchronized void count(VideoFrame frame) {
    frames++;
    frameWidth = frame.getRotatedWidth();
    frameHeight = frame.getRotatedHeight();
    videoBytes += Math.max(1, mainLayer(config).getBitrate()) * 1000L / 8 / fps();
  }

  private void onRemoteFrame(VideoFrame frame) {
    synchronized (delivery) {
      if (!subscribed || !videoEnabled || released) {
        return;
      }
      VloudStreamConfig.VideoInfo wanted = chosenLayer();
      VideoFrame shown = frame;
      if (wanted.getWidth() != frame.getRotatedWidth() || wanted.getHeight() != frame.getRotatedHeight()) {
        shown = VideoProcessor.applyFrameAdaptationParameters(frame,
            new VideoProcessor.FrameAdaptationParameters(0, 0, frame.getBuffer().getWidth(),
                frame.getBuffer().getHeight(), wanted.getWidth(), wanted.getHeight(),
                frame.getTimestampNs(), false));
      }
      count(shown);
      for (VideoSink render : renders) {
        render.onFrame(shown);
      }
    }
  }

  /** Layer 1 is the main (big) one, 0 the small one; set by toggleVideoStream or the config. */
  private VloudStreamConfig.VideoInfo chosenLayer() {
    List<VloudStreamConfig.VideoInfo> infos = config.getVideoInfos();
    if (infos.size() < 2) {
      return mainLayer(config);
    }
    Integer toggled = layer;
    boolean big = toggled != null ? toggled == 1
        : config.getVideoStreamType() != VloudStreamConfig.VideoStreamType.SUB;
    return big ? Collections.max(infos) : Collections.min(infos);
  }

  private void onMicrophone() {
    if (released || !audioEnabled) {
      return;
    }
    short[] samples = new short[BLOCK_SAMPLES];
    double amplitude = Math.min(32767, 8000.0 * recordVolume / 100);
    synchronized (this) {
      for (int i = 0; i < BLOCK_SAMPLES; i++, samplesMade++) {
        samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * samplesMade / SAMPLE_RATE));
      }
    }
    synchronized (delivery) {
      if (released) {
        return;
      }
      deliver(samples);
      if (published) {
        synchronized (this) {
          audioPackets++;
          audioBytes += Math.max(1, config.getAudioBandWidth()) * 1000L / 8 * BLOCK_MS / 1000;
        }
        for (VloudStreamImp remote : subscribers.values()) {
          remote.onRemoteAudio(samples);
        }
      }
    }
  }

  private void onRemoteAudio(short[] samples) {
    synchronized (delivery) {
      if (!subscribed || !audioEnabled || released) {
        return;
      }
      synchronized (this) {
        audioPackets++;
        audioBytes += Math.max(1, config.getAudioBandWidth()) * 1000L / 8 * BLOCK_MS / 1000;
      }
      short[] played = samples;
      if (volume != 1.0) {
        played = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
          played[i] = (short) Math.max(-32768, Math.min(32767, samples[i] * volume));
        }
      }
      deliver(played);
    }
  }

  /** To the audio sinks; delivery held. */
  private void deliver(short[] samples) {
    for (AudioSink sink : sinks) {
      ByteBuffer buffer = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
      buffer.asShortBuffer().put(samples);
      sink.onData(buffer, 16, SAMPLE_RATE, 1, AudioFormat.ENCODING_PCM_16BIT);
    }
  }

  // ---- statistics ----

  private String report() throws JSONException {
    long now = System.currentTimeMillis();
    long videoTotal;
    long audioTotal;
    long audioCount;
    long frameCount;
    int framerate;
    long videoKbps;
    long audioKbps;
    int width;
    int height;
    synchronized (this) {
      long elapsed = Math.max(1, now - lastReport);
      framerate = (int) ((frames - lastFrames) * 1000 / elapsed);
      videoKbps = (videoBytes - lastVideoBytes) * 8 / elapsed;
      audioKbps = (audioBytes - lastAudioBytes) * 8 / elapsed;
      lastFrames = frames;
      lastVideoBytes = videoBytes;
      lastAudioBytes = audioBytes;
      lastReport = now;
      width = frameWidth;
      height = frameHeight;
      videoTotal = videoBytes;
      audioTotal = audioBytes;
      audioCount = audioPackets;
      frameCount = frames;
    }
    boolean up = isLocal();
    JSONObject statistics = new JSONObject()
        .put("audio", traffic(up, audioTotal, audioCount))
        .put("video", traffic(up, videoTotal, frameCount));
    JSONObject bitrate = updown(up, audioKbps + videoKbps)
        .put("audio", updown(up, audioKbps))
        .put("video", updown(up, videoKbps));
    JSONObject bandwidth = updown(up, config.getAudioBandWidth() + config.getVideoBandWidth())
        .put("audio", updown(up, config.getAudioBandWidth()))
        .put("video", updown(up, config.getVideoBandWidth()));
    JSONObject packetLoss = new JSONObject().put("total", 0)
        .put("audio", updown(up, 0).put("total", 0))
        .put("video", updown(up, 0).put("total", 0));
    JSONObject quality = new JSONObject()
        .put("audio", quality(config.getAudioCodec()))
        .put("video", quality(config.getVideoCodec()));
    return new JSONObject()
        .put("statistics", statistics)
        .put("bandwidth", bandwidth)
        .put("bitrate", bitrate)
        .put("packetLoss", packetLoss)
        .put("resolution", new JSONObject().put("width", width).put("height", height))
        .put("quality", quality)
        .put("framerate", framerate)
        .toString();
  }

  private static JSONObject traffic(boolean up, long bytes, long packets) throws JSONException {
    return new JSONObject()
        .put("bytesSent", up ? bytes : 0).put("packetsSent", up ? packets : 0)
        .put("bytesReceived", up ? 0 : bytes).put("packetsReceived", up ? 0 : packets);
  }

  private static JSONObject updown(boolean up, long value) throws JSONException {
    return new JSONObject().put("upload", up ? value : 0).put("download", up ? 0 : value);
  }

  private static JSONObject quality(String codec) throws JSONException {
    return new JSONObject().put("codec", codec).put("ssrc", 0).put("nacks", 0).put("plis", 0)
        .put("firs", 0).put("delay", 0).put("jitter", 0);
  }

  private void sendReport() {
    VloudClientImp at = client;
    if (at == null || !at.statisticsEnabled || released) {
      return;
    }
    try {
      VloudStatsReport statsReport = new VloudStatsReport(report());
      notifyObserver(at, o -> o.onStreamReport(this, statsReport));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- publishing and subscribing (the server's side; SERVER held) ----

  void unpublishLocked() {
    if (!published) {
      return;
    }
    published = false;
    for (Map.Entry<VloudClientImp, VloudStreamImp> entry : subscribers.entrySet()) {
      VloudClientImp member = entry.getKey();
      VloudStreamImp remote = entry.getValue();
      remote.dropRemote();
      // the subscriber's tracks end with the publication, then the stream goes
      member.post(() -> {
        VloudStreamObserver current = remote.observer;
        if (current != null) {
          current.onVideoTrackRemoved(remote);
          current.onAudioTrackRemoved(remote);
        }
        member.observer.onStreamUnpublished(remote);
      });
    }
    subscribers.clear();
    updateCapture();
  }

  /** Ends a remote stream at its member. */
  void dropRemote() {
    unSubscribe();
    stopReportStatus();
    if (source != null) {
      source.subscribers.remove(client, this);
    }
    client.remoteStreams.remove(this);
  }

  private void pushAVState() {
    boolean audio = audioEnabled && config.getHasAudio();
    boolean video = videoEnabled && config.getHasVideo();
    for (VloudStreamImp remote : subscribers.values()) {
      remote.config.setAudioEnable(audio);
      remote.config.setVideoEnable(video);
      remote.notifyObserver(remote.client, o -> o.onStreamAVStateChange(remote, audio, video));
    }
  }

  // ---- VloudStream ----

  @Override
  public void addRender(VideoSink render) {
    if (render != null && !renders.contains(render)) {
      renders.add(render);
    }
  }

  @Override
  public void removeRender(VideoSink render) {
    synchronized (delivery) {
      renders.remove(render);
    }
  }

  @Override
  public void addSink(AudioSink sink) {
    sinks.add(sink);
  }

  @Override
  public void removeSink(AudioSink sink) {
    synchronized (delivery) {
      sinks.remove(sink);
    }
  }

  @Override
  public void addTextLogo(String logoId, String text, String fontPath, int fontSize, int color,
      int startX, int startY, double alpha) {}

  @Override
  public void addImageLogo(String logoId, Bitmap bitmap, int x, int y, double alpha) {}

  @Override
  public void addImageLogo(String logoId, Bitmap bitmap, int x, int y, int width, int height,
      double alpha) {}

  @Override
  public void removeLogo(String id) {}

  @Override
  public void preview() {
    if (source != null) {
      throw new IllegalStateException("preview of a remote stream");
    }
    previewing = true;
    updateCapture();
  }

  @Override
  public void unPreview() {
    previewing = false;
    updateCapture();
  }

  @Override
  public void publish() {
    final VloudClientImp at = client;
    if (source != null || at == null) {
      throw new IllegalStateException("publish of a stream not added to a client");
    }
    at.post(() -> {
      synchronized (VloudClientImp.SERVER) {
        if (published || released || !at.inRoom()) {
          return;
        }
        published = true;
        updateCapture();
        for (VloudClientImp member : at.others()) {
          VloudStreamImp remote = remoteFor(member);
          member.post(() -> member.observer.onStreamPublished(remote));
        }
      }
      VloudStreamObserver current = observer;
      if (current != null) {
        current.onStreamConnectionChange(this, ConnectionState.Connected);
        if (config.getHasAudio()) {
          current.onAudioTrackAdded(this);
        }
        if (config.getHasVideo()) {
          current.onVideoTrackAdded(this);
        }
      }
    });
  }

  @Override
  public void unPublish() {
    final VloudClientImp at = client;
    if (at == null) {
      return;
    }
    at.post(() -> {
      synchronized (VloudClientImp.SERVER) {
        unpublishLocked();
      }
    });
  }

  @Override
  public void subscribe() {
    if (source == null) {
      throw new IllegalStateException("subscribe of a local stream");
    }
    final VloudClientImp at = client;
    at.post(() -> {
      boolean audio;
      boolean video;
      synchronized (VloudClientImp.SERVER) {
        if (subscribed || !source.subscribers.containsKey(at)) {
          return;
        }
        subscribed = true;
        audio = source.audioEnabled && source.config.getHasAudio();
        video = source.videoEnabled && source.config.getHasVideo();
      }
      VloudStreamObserver current = observer;
      if (current != null) {
        current.onStreamConnectionChange(this, ConnectionState.Connected);
        if (config.getHasVideo()) {
          current.onVideoTrackAdded(this);
        }
        if (config.getHasAudio()) {
          current.onAudioTrackAdded(this);
        }
        current.onStreamAVStateChange(this, audio, video);
      }
    });
  }

  @Override
  public void unSubscribe() {
    synchronized (delivery) {
      subscribed = false;
    }
  }

  @Override
  public void release() {
    final VloudClientImp at = client;
    if (source == null && at != null) {
      at.post(() -> {
        synchronized (VloudClientImp.SERVER) {
          unpublishLocked();
        }
      });
    }
    stopReportStatus();
    synchronized (delivery) {
      released = true;
      subscribed = false;
      renders.clear();
      sinks.clear();
    }
    previewing = false;
    updateCapture();
  }

  @Override
  public void enableAudio(boolean on) {
    audioEnabled = on;
    if (source == null) {
      synchronized (VloudClientImp.SERVER) {
        pushAVState();
      }
    }
  }

  @Override
  public void enableVideo(boolean on) {
    videoEnabled = on;
    if (source == null) {
      synchronized (VloudClientImp.SERVER) {
        pushAVState();
      }
    }
  }

  @Override
  public void setConfig(VloudStreamConfig config) {
    this.config = config;
  }

  @Override
  public VloudStreamConfig getConfig() {
    return config;
  }

  @Override
  public void registerObserver(VloudStreamObserver observer) {
    this.observer = observer;
  }

  @Override
  public void unregisterObserver() {
    this.observer = null;
  }

  @Override
  public boolean isLocal() {
    return source == null;
  }

  @Override
  public void startBridge(String url, int mode) {
    bridgeUrl = url;
  }

  @Override
  public void startBridge(String url, int mode, int rtcpInterval) {
    bridgeUrl = url;
  }

  @Override
  public void stopBridge() {
    bridgeUrl = null;
  }

  @Override
  public String getBridgeUrl() {
    return bridgeUrl;
  }

  @Override
  public void toggleVideoStream(int type) {
    layer = type;
  }

  @Override
  public void setVolume(double vol) {
    volume = vol;
  }

  @Override
  public void setRecordVolume(int vol) {
    recordVolume = vol;
  }

  @Override
  public int getRecordVolume() {
    return recordVolume;
  }

  @Override
  public boolean isAudioEnable() {
    return audioEnabled;
  }

  @Override
  public boolean isVideoEnable() {
    return videoEnabled;
  }

  @Override
  public boolean hasAudio() {
    return config.getHasAudio();
  }

  @Override
  public boolean hasVideo() {
    return config.getHasVideo();
  }

  @Override
  public synchronized void startReportStatus() {
    VloudClientImp at = client;
    if (reports != null || at == null) {
      return;
    }
    lastReport = System.currentTimeMillis();
    reports = VloudClientImp.timer.scheduleAtFixedRate(this::sendReport,
        at.statisticsInterval, at.statisticsInterval, TimeUnit.MILLISECONDS);
  }

  @Override
  public synchronized void stopReportStatus() {
    if (reports != null) {
      reports.cancel(false);
      reports = null;
    }
  }

  @Override
  public synchronized void setVideoCapture(VideoCapturer vCapture) {
    if (capturing) {
      capturing = false;
      capturer.stopCapture();
    }
    capturer = vCapture;
    updateCapture();
  }

  @Override
  public void setVideoEncoderMirror(boolean mirror) {}

  @Override
  public long getNativeVloudStream() {
    return System.identityHashCode(this);
  }

  @Override
  public String getStreamId() {
    return config.getStreamId();
  }

  @Override
  public String getUserId() {
    if (source != null) {
      return source.getUserId();
    }
    VloudClientImp at = client;
    return at != null && at.userId != null ? at.userId : config.getStreamId();
  }

  @Override
  public String getRoomId() {
    return null;
  }

  @Override
  public Map<String, String> getRelationalMap() {
    return Collections.emptyMap();
  }
}
