/*
 * Unit tests for several SDK pieces. They cover stats JSON parsing that keeps what was read before
 * a bad section, the stream config builder's layer order and bandwidth sum, and an analyze
 * callback with no delegate. They also cover CPU usage from two identical stat snapshots and a
 * processor chain that releases each stage's frame and gains a stage while a frame is being
 * processed.
 */
package org.dalsano.webrtc.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.dalsano.webrtc.VideoFrame;
import org.dalsano.webrtc.VideoProcessor.FrameAdaptationParameters;
import org.dalsano.webrtc.sdk.DefaultVloudStreamObserver;
import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.dalsano.webrtc.sdk.video.DefaultVideoProcessor;
import org.dalsano.webrtc.sdk.video.VloudVideoProcessor;
import org.junit.Test;

public class VloudBeansTest {

  @Test
  public void statsReportParsesSectionsAndKeepsWhatParsedBeforeAFault() {
    // The JSON fills every section but bandwidth; packetLoss has audio figures only, and quality
    // has audio only.
    VloudStatsReport report = new VloudStatsReport("{"
        + "\"statistics\":{\"audio\":{\"bytesSent\":10,\"bytesReceived\":20},\"video\":{\"bytesSent\":30}},"
        + "\"bitrate\":{\"upload\":7,\"audio\":{\"upload\":3},\"video\":{\"upload\":4,\"download\":9}},"
        + "\"packetLoss\":{\"total\":5,\"audio\":{\"upload\":1,\"download\":2}},"
        + "\"resolution\":{\"width\":640,\"height\":360},"
        + "\"quality\":{\"audio\":{\"jitter\":12}},"
        + "\"framerate\":15,\"transport\":[{\"rtt\":33}]}");
    assertEquals(10, report.statsStatistics.getAudioBytesSent());
    assertEquals(30, report.statsStatistics.getVideoBytesSent());
    assertEquals(3, report.bitrate.audioUpload);
    assertEquals(9, report.bitrate.videoDownload);
    // packetLoss has no "video" object: the audio figures read before it stay
    assertEquals(5, report.packetLoss.total);
    assertEquals(2, report.packetLoss.audioDownload);
    assertEquals(0, report.packetLoss.videoUpload);
    assertEquals(360, report.resolution.height);
    assertEquals(12, report.quality.audio.jitter);
    // With no "video" key under quality, that field is left null.
    assertNull(report.quality.video);
    assertEquals(15, report.framerate);
    // transport is read as an array into transport_new, and its first entry's rtt of 33 lands in
    // RTT.
    assertEquals(33, report.transport_new[0].RTT);
    // There is no "bandwidth" key, so that section is never created.
    assertNull(report.bandwidth);

    // a bad section ends the parse there; the sections before it are kept
    VloudStatsReport broken = new VloudStatsReport(
        "{\"statistics\":{\"audio\":{\"bytesSent\":1}},\"framerate\":\"x\",\"transport\":[{}]}");
    assertEquals(1, broken.statsStatistics.getAudioBytesSent());
    assertEquals(0, broken.framerate);
    assertNull(broken.transport_new);

    // byte totals past 2 GB keep their value
    assertEquals(3000000000L, new VloudStatsReport("{\"statistics\":{\"audio\":{\"bytesSent\":3000000000},"
        + "\"video\":{}}}").statsStatistics.getAudioBytesSent());
  }

  @Test
  public void streamConfigOrdersLayersAndSumsTheirBitrates() {
    VloudStreamConfig config = VloudStreamConfig.Builder.create()
        .setStreamId("7").addVideoInfo(1280, 720, 1200).addVideoInfo(320, 180, 300).getConfig();
    assertEquals(2, config.getVideoStreamCount());
    assertEquals(320, config.getVideoInfos().get(0).getWidth());
    assertEquals(1500, config.getVideoBandWidth());
    assertEquals(VloudStreamConfig.VideoStreamType.BIG, config.getVideoStreamType());

    // a layer without a bitrate keeps the bandwidth that was set
    VloudStreamConfig legacy = VloudStreamConfig.Builder.create()
        .setVideoBandWidth(800).addVideoInfo(640, 360, 300).addVideoResolution(320, 180).getConfig();
    assertEquals(800, legacy.getVideoBandWidth());
    assertEquals("face", VloudStreamConfig.Builder.create().setAnalysis("face").getConfig().getAnalysis());
  }

  @Test
  public void analyzeCallbackWithoutDelegateIsSkipped() {
    // The first argument is null and no delegate was set; the test passes as long as the call
    // throws nothing.
    new DefaultVloudStreamObserver().OnAnalyzeData(null, "data");
  }

  @Test
  public void cpuUsageIsZeroWhenNoTicksPassed() throws Exception {
    File stat = File.createTempFile("stat", null);
    // One cpu line of fourteen counters goes into a temp file, and both stat files are opened on
    // it, so every read sees the same numbers.
    Files.write(stat.toPath(), "cpu  1 2 3 4 5 6 7 8 9 10 11 12 13 14\n".getBytes());
    CpuUtil.mProcStatFile = new RandomAccessFile(stat, "r");
    CpuUtil.mAppStatFile = new RandomAccessFile(stat, "r");
    // The first pair of calls records a baseline; the second pair sees no change in ticks, so both
    // usages must come out as 0.
    CpuUtil.getSysCpuUsageForLowerVersion();
    CpuUtil.getAppCpuUsageForLowerVersion();
    assertEquals(0, CpuUtil.getSysCpuUsageForLowerVersion());
    assertEquals(0, CpuUtil.getAppCpuUsageForLowerVersion());
    // The static file fields are cleared so that later tests don't read this temp file.
    CpuUtil.mProcStatFile = CpuUtil.mAppStatFile = null;
  }

  @Test
  public void videoProcessorReleasesEachStageFrameAndTakesAnAddMidFrame() {
    DefaultVideoProcessor chain = new DefaultVideoProcessor();
    List<VideoFrame> released = new ArrayList<>();
    // Each stage returns a fresh frame whose release is recorded. On its first call a stage adds
    // its pending stage to the chain while the frame is still in flight.
    class Stage implements VloudVideoProcessor {
      VloudVideoProcessor adds;
      public VideoFrame ProcessorVideoFrame(VideoFrame frame) {
        if (adds != null) chain.addProcessor(adds);
        adds = null;
        return new VideoFrame(null, 0, 0) { @Override public void release() { released.add(this); } };
      }
      public void start() {}
      public void stop() {}
    }
    // The first stage adds the second one during the first frame; only the next frame passes
    // through both.
    Stage first = new Stage();
    first.adds = new Stage();
    chain.addProcessor(first);
    // The same parameters, built with the last argument true, go with both captured frames.
    FrameAdaptationParameters drop = new FrameAdaptationParameters(0, 0, 0, 0, 0, 0, 0, true);
    chain.onFrameCaptured(new VideoFrame(null, 0, 0), drop);
    chain.onFrameCaptured(new VideoFrame(null, 0, 0), drop);
    // the first frame's one stage frame, then both stage frames of the second
    assertEquals(3, released.size());
  }
}
