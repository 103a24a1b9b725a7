package org.dalsano.webrtc.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VloudBeansTest {

  @Test
  public void statsReportParsesSectionsAndKeepsWhatParsedBeforeAFault() {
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
    assertNull(report.quality.video);
    assertEquals(15, report.framerate);
    assertEquals(33, report.transport_new[0].RTT);
    assertNull(report.bandwidth);

    // a bad section ends the parse there; the sections before it are kept
    VloudStatsReport broken = new VloudStatsReport(
        "{\"statistics\":{\"audio\":{\"bytesSent\":1}},\"framerate\":\"x\",\"transport\":[{}]}");
    assertEquals(1, broken.statsStatistics.getAudioBytesSent());
    assertEquals(0, broken.framerate);
    assertNull(broken.transport_new);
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
  }
}
