/*
 * Turns a stats report, delivered as JSON text, into a tree of plain objects. The VloudStatsReport
 * constructor, which native code calls, parses the top level and hands each known section to a
 * nested class that parses its own part. The bandwidth, bitrate, packetLoss, resolution and
 * quality sections are fetched as strings and parsed again by their classes, while statistics and
 * each transport entry are passed as already parsed JSONObjects. Every constructor catches
 * JSONException itself and prints it, so a malformed section yields an object holding default
 * values instead of failing the caller. Absent keys leave numbers at zero and objects and strings
 * null.
 */
package org.dalsano.webrtc.sdk.bean;

import java.util.Arrays;

import org.dalsano.webrtc.CalledByNative;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built only from the JSON text given to the constructor or filled through setters;
 * any section missing from that text stays null, so callers must null-check each section before
 * using it.
 */
public class VloudStatsReport {
  public VldStatsBandWidth bandwidth;
  public VldStatsBitrate bitrate;
  public VldStatsPacketLoss packetLoss;
  public VldStatsResolution resolution;
  public VldStatsQuality quality;
  /**
   * Primitive int, so an absent or unparsed framerate reads as 0 and cannot be told apart from a
   * reported zero.
   */
  public int framerate;
  /**
   * Boxed Double rather than double, so an absent level stays null and is distinct from a measured
   * 0.0; the same holds for audioLevel.
   */
  public Double avgAudioLevel;
  public Double audioLevel;
  /**
   * One entry per element of the report's transport array, in array order; null when the key is
   * absent.
   */
  public VldStatsNewTransport[] transport_new;
  public VldStatsStatistics statsStatistics;

  /**
   * Parses reportStr inside one try block, in a fixed order: statistics, bandwidth, bitrate,
   * packetLoss, resolution, quality, framerate, the two audio levels, then transport. A
   * JSONException thrown at this level stops the walk, so fields read earlier keep their values
   * and later ones stay at their defaults; if reportStr is not a JSON object, nothing is set at
   * all. Errors inside a section's own constructor are caught there and do not stop this walk.
   */
  @CalledByNative
  public VloudStatsReport(String reportStr) {
    try {
      JSONObject jsonObject = new JSONObject(reportStr);
      // statistics is taken with getJSONObject, which throws if the value is not an object and so
      // skips every section after it.
      if (jsonObject.has("statistics")) {
        statsStatistics =
            new VloudStatsReport.VldStatsStatistics(jsonObject.getJSONObject("statistics"));
      }

      if (jsonObject.has("bandwidth")) {
        // Read as a string and parsed again by VldStatsBandWidth; the next four sections follow
        // the same pattern.
        bandwidth = new VldStatsBandWidth(jsonObject.getString("bandwidth"));
      }

      if (jsonObject.has("bitrate")) {
        bitrate = new VldStatsBitrate(jsonObject.getString("bitrate"));
      }

      if (jsonObject.has("packetLoss")) {
        packetLoss = new VldStatsPacketLoss(jsonObject.getString("packetLoss"));
      }

      if (jsonObject.has("resolution")) {
        resolution = new VldStatsResolution(jsonObject.getString("resolution"));
      }

      if (jsonObject.has("quality")) {
        quality = new VldStatsQuality(jsonObject.getString("quality"));
      }

      if (jsonObject.has("framerate")) {
        // getInt throws when the value cannot be read as an int, which skips the audio levels and
        // transport.
        framerate = jsonObject.getInt("framerate");
      }

      if (jsonObject.has("avgAudioLevel")) {
        // The double read here is autoboxed into the Double field.
        avgAudioLevel = jsonObject.getDouble("avgAudioLevel");
      }

      if (jsonObject.has("audioLevel")) {
        audioLevel = jsonObject.getDouble("audioLevel");
      }

      // transport is the only array section; getJSONArray throws if the value is not an array,
      // leaving transport_new null.
      if (jsonObject.has("transport")) {
        JSONArray transportArray = jsonObject.getJSONArray("transport");
        // The array is sized before the loop, so if element i is not an object, the exception
        // leaves slots i onward null. For example, with three elements and a bad second one, the
        // result is [entry, null, null].
        transport_new = new VldStatsNewTransport[transportArray.length()];
        for (int i = 0; i < transportArray.length(); i++) {
          transport_new[i] = new VldStatsNewTransport(transportArray.getJSONObject(i));
        }
      }
    } catch (JSONException exception) {
      // Only printed; the constructor still returns normally with whatever was parsed before the
      // failure.
      exception.printStackTrace();
    }
  }

  public Double getAudioLevel() {
    return audioLevel;
  }

  public Double getAvgAudioLevel() {
    return avgAudioLevel;
  }

  public VldStatsBandWidth getBandwidth() {
    return bandwidth;
  }

  public VldStatsBitrate getBitrate() {
    return bitrate;
  }

  public int getFramerate() {
    return framerate;
  }

  public VldStatsPacketLoss getPacketLoss() {
    return packetLoss;
  }

  public VldStatsQuality getQuality() {
    return quality;
  }

  public VldStatsResolution getResolution() {
    return resolution;
  }

  public VldStatsStatistics getStatsStatistics() {
    return statsStatistics;
  }

  public VldStatsNewTransport[] getTransport_new() {
    return transport_new;
  }

  /**
   * Each setter stores the given reference without checks, so callers that share an object or
   * array see each other's changes.
   */
  public void setAudioLevel(Double audioLevel) {
    this.audioLevel = audioLevel;
  }

  public void setAvgAudioLevel(Double avgAudioLevel) {
    this.avgAudioLevel = avgAudioLevel;
  }

  public void setBandwidth(VldStatsBandWidth bandwidth) {
    this.bandwidth = bandwidth;
  }

  public void setBitrate(VldStatsBitrate bitrate) {
    this.bitrate = bitrate;
  }

  public void setFramerate(int framerate) {
    this.framerate = framerate;
  }

  public void setPacketLoss(VldStatsPacketLoss packetLoss) {
    this.packetLoss = packetLoss;
  }

  public void setQuality(VldStatsQuality quality) {
    this.quality = quality;
  }

  public void setResolution(VldStatsResolution resolution) {
    this.resolution = resolution;
  }

  public void setStatsStatistics(VldStatsStatistics statsStatistics) {
    this.statsStatistics = statsStatistics;
  }

  public void setTransport_new(VldStatsNewTransport[] transport_new) {
    this.transport_new = transport_new;
  }

  /**
   * Uses Arrays.toString so the transport entries print individually, and a null array prints as
   * null.
   */
  @Override
  public String toString() {
    return "VloudStatsReport{"
        + "bandwidth="
        + bandwidth
        + ", bitrate="
        + bitrate
        + ", packetLoss="
        + packetLoss
        + ", resolution="
        + resolution
        + ", quality="
        + quality
        + ", framerate="
        + framerate
        + ", avgAudioLevel="
        + avgAudioLevel
        + ", audioLevel="
        + audioLevel
        + ", transport_new="
        + Arrays.toString(transport_new)
        + ", statsStatistics="
        + statsStatistics
        + '}';
  }

  // bandwidth
  public static class VldStatsBandWidth {
    /**
     * Holds overall and per-medium upload and download values, parsed from a JSON object whose
     * audio and video members are both required.
     */
    public long upload;
    public long download;
    public long audioUpload;
    public long audioDownload;
    public long videoUpload;
    public long videoDownload;

    public VldStatsBandWidth(String json) {
      // These explicit zeros match Java's field defaults and are the values kept for any key that
      // is missing or skipped by an exception.
      upload = 0;
      download = 0;
      audioUpload = 0;
      audioDownload = 0;
      videoUpload = 0;
      videoDownload = 0;

      try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("upload")) {
          // Values are read with getInt and widened into the long fields.
          upload = jsonObject.getInt("upload");
        }

        if (jsonObject.has("download")) {
          download = jsonObject.getInt("download");
        }

        // getJSONObject throws if audio is missing or not an object. Because it comes after the
        // top-level keys, upload and download survive while all four per-medium values stay 0. A
        // missing video likewise keeps the audio values.
        JSONObject audioObject = jsonObject.getJSONObject("audio");
        if (audioObject.has("upload")) {
          audioUpload = audioObject.getInt("upload");
        }

        if (audioObject.has("download")) {
          audioDownload = audioObject.getInt("download");
        }

        JSONObject videoObject = jsonObject.getJSONObject("video");
        if (videoObject.has("upload")) {
          videoUpload = videoObject.getInt("upload");
        }

        if (videoObject.has("download")) {
          videoDownload = videoObject.getInt("download");
        }
      } catch (JSONException exception) {
        // Caught here, so VloudStatsReport goes on to the next section.
        exception.printStackTrace();
      }
    }

    public long getAudioDownload() {
      return audioDownload;
    }

    public long getAudioUpload() {
      return audioUpload;
    }

    public long getDownload() {
      return download;
    }

    public long getUpload() {
      return upload;
    }

    public long getVideoDownload() {
      return videoDownload;
    }

    public long getVideoUpload() {
      return videoUpload;
    }

    public void setAudioDownload(long audioDownload) {
      this.audioDownload = audioDownload;
    }

    public void setAudioUpload(long audioUpload) {
      this.audioUpload = audioUpload;
    }

    public void setDownload(long download) {
      this.download = download;
    }

    public void setUpload(long upload) {
      this.upload = upload;
    }

    public void setVideoDownload(long videoDownload) {
      this.videoDownload = videoDownload;
    }

    public void setVideoUpload(long videoUpload) {
      this.videoUpload = videoUpload;
    }

    @Override
    public String toString() {
      return "VldStatsBandWidth{"
          + "upload="
          + upload
          + ", download="
          + download
          + ", audioUpload="
          + audioUpload
          + ", audioDownload="
          + audioDownload
          + ", videoUpload="
          + videoUpload
          + ", videoDownload="
          + videoDownload
          + '}';
    }
  }

  // bitrate
  public static class VldStatsBitrate {
    /**
     * Same shape and parsing rules as VldStatsBandWidth: top-level upload and download, then
     * required audio and video objects, each value read as an int.
     */
    public long upload;
    public long download;
    public long audioUpload;
    public long audioDownload;
    public long videoUpload;
    public long videoDownload;

    public VldStatsBitrate(String json) {
      upload = 0;
      download = 0;
      audioUpload = 0;
      audioDownload = 0;
      videoUpload = 0;
      videoDownload = 0;

      try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("upload")) {
          upload = jsonObject.getInt("upload");
        }

        if (jsonObject.has("download")) {
          download = jsonObject.getInt("download");
        }

        // A missing or non-object audio member aborts the rest, leaving every per-medium value at
        // 0.
        JSONObject audioObject = jsonObject.getJSONObject("audio");
        if (audioObject.has("upload")) {
          audioUpload = audioObject.getInt("upload");
        }

        if (audioObject.has("download")) {
          audioDownload = audioObject.getInt("download");
        }

        JSONObject videoObject = jsonObject.getJSONObject("video");
        if (videoObject.has("upload")) {
          videoUpload = videoObject.getInt("upload");
        }

        if (videoObject.has("download")) {
          videoDownload = videoObject.getInt("download");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public long getAudioDownload() {
      return audioDownload;
    }

    public long getAudioUpload() {
      return audioUpload;
    }

    public long getDownload() {
      return download;
    }

    public long getUpload() {
      return upload;
    }

    public long getVideoDownload() {
      return videoDownload;
    }

    public long getVideoUpload() {
      return videoUpload;
    }

    public void setAudioDownload(long audioDownload) {
      this.audioDownload = audioDownload;
    }

    public void setAudioUpload(long audioUpload) {
      this.audioUpload = audioUpload;
    }

    public void setDownload(long download) {
      this.download = download;
    }

    public void setUpload(long upload) {
      this.upload = upload;
    }

    public void setVideoDownload(long videoDownload) {
      this.videoDownload = videoDownload;
    }

    public void setVideoUpload(long videoUpload) {
      this.videoUpload = videoUpload;
    }

    @Override
    public String toString() {
      // The labels use underscore names such as audio_upload, while VldStatsBandWidth prints
      // camelCase labels, so anything reading these logs must handle both forms.
      return "VldStatsBitrate{"
          + "upload="
          + upload
          + ", download="
          + download
          + ", audio_upload="
          + audioUpload
          + ", audio_download="
          + audioDownload
          + ", video_upload="
          + videoUpload
          + ", video_download="
          + videoDownload
          + '}';
    }
  }

  // packetLoss
  public static class VldStatsPacketLoss {
    /**
     * Extends the bandwidth layout with a total per medium and an overall total. The overall total
     * is read before the required audio object, so it survives when audio is absent.
     */
    public long total;
    public long audioTotal;
    public long audioUpload;
    public long audioDownload;
    public long videoTotal;
    public long videoUpload;
    public long videoDownload;

    public VldStatsPacketLoss(String json) {
      total = 0;
      audioTotal = 0;
      audioUpload = 0;
      audioDownload = 0;
      videoTotal = 0;
      videoUpload = 0;
      videoDownload = 0;

      try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("total")) {
          total = jsonObject.getInt("total");
        }

        // If audio is missing, getJSONObject throws and all six per-medium counts remain 0, even
        // when video is present.
        JSONObject audioObject = jsonObject.getJSONObject("audio");
        if (audioObject.has("total")) {
          audioTotal = audioObject.getInt("total");
        }

        if (audioObject.has("upload")) {
          audioUpload = audioObject.getInt("upload");
        }

        if (audioObject.has("download")) {
          audioDownload = audioObject.getInt("download");
        }

        // Reached only after audio has parsed, so a video failure keeps audioTotal, audioUpload
        // and audioDownload.
        JSONObject videoObject = jsonObject.getJSONObject("video");
        if (videoObject.has("total")) {
          videoTotal = videoObject.getInt("total");
        }

        if (videoObject.has("upload")) {
          videoUpload = videoObject.getInt("upload");
        }

        if (videoObject.has("download")) {
          videoDownload = videoObject.getInt("download");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public long getAudioDownload() {
      return audioDownload;
    }

    public long getAudioTotal() {
      return audioTotal;
    }

    public long getAudioUpload() {
      return audioUpload;
    }

    public long getTotal() {
      return total;
    }

    public long getVideoDownload() {
      return videoDownload;
    }

    public long getVideoTotal() {
      return videoTotal;
    }

    public long getVideoUpload() {
      return videoUpload;
    }

    public void setAudioDownload(long audioDownload) {
      this.audioDownload = audioDownload;
    }

    public void setAudioTotal(long audioTotal) {
      this.audioTotal = audioTotal;
    }

    public void setAudioUpload(long audioUpload) {
      this.audioUpload = audioUpload;
    }

    public void setTotal(long total) {
      this.total = total;
    }

    public void setVideoDownload(long videoDownload) {
      this.videoDownload = videoDownload;
    }

    public void setVideoTotal(long videoTotal) {
      this.videoTotal = videoTotal;
    }

    public void setVideoUpload(long videoUpload) {
      this.videoUpload = videoUpload;
    }

    @Override
    public String toString() {
      return "VldStatsPacketLoss{"
          + "total="
          + total
          + ", audioTotal="
          + audioTotal
          + ", audioUpload="
          + audioUpload
          + ", audioDownload="
          + audioDownload
          + ", videoTotal="
          + videoTotal
          + ", videoUpload="
          + videoUpload
          + ", videoDownload="
          + videoDownload
          + '}';
    }
  }

  // resolution
  public static class VldStatsResolution {
    /**
     * Width and height are both optional; either stays 0 when its key is absent, so a 0 here may
     * mean unreported.
     */
    public int width;
    public int height;

    public VldStatsResolution(String json) {
      width = 0;
      height = 0;

      try {
        // The JSON arrives as text from VloudStatsReport and is parsed anew here.
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("width")) {
          width = jsonObject.getInt("width");
        }

        if (jsonObject.has("height")) {
          height = jsonObject.getInt("height");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public int getHeight() {
      return height;
    }

    public int getWidth() {
      return width;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public void setWidth(int width) {
      this.width = width;
    }

    @Override
    public String toString() {
      return "VldStatsResolution{" + "width=" + width + ", height=" + height + '}';
    }
  }

  /**
   * Per-medium counters for one stream, built from a JSONObject that VldStatsQuality has already
   * parsed; unlike the other section classes, it has no string constructor.
   */
  public static class VldStatsQualityData {
    public String codec;
    public long ssrc;
    public int nacks;
    public int plis;
    public int firs;
    public int delay;
    public long jitter;

    public VldStatsQualityData(JSONObject jsonObject) {
      // codec is not reset and stays null when absent, while the numeric fields start at 0.
      ssrc = 0;
      nacks = 0;
      plis = 0;
      firs = 0;
      delay = 0;
      jitter = 0;

      // Keys are read in field order, and a value of the wrong type aborts the rest. For example,
      // a non-numeric nacks keeps codec and ssrc but leaves plis, firs, delay and jitter at 0.
      try {
        if (jsonObject.has("codec")) {
          codec = jsonObject.getString("codec");
        }

        if (jsonObject.has("ssrc")) {
          // ssrc is read with getLong, unlike the other counters, which use getInt.
          ssrc = jsonObject.getLong("ssrc");
        }

        if (jsonObject.has("nacks")) {
          nacks = jsonObject.getInt("nacks");
        }

        if (jsonObject.has("plis")) {
          plis = jsonObject.getInt("plis");
        }

        if (jsonObject.has("firs")) {
          firs = jsonObject.getInt("firs");
        }

        if (jsonObject.has("delay")) {
          delay = jsonObject.getInt("delay");
        }

        if (jsonObject.has("jitter")) {
          // jitter is stored in a long but read through getInt.
          jitter = jsonObject.getInt("jitter");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public String getCodec() {
      return codec;
    }

    public int getDelay() {
      return delay;
    }

    public int getFirs() {
      return firs;
    }

    public long getJitter() {
      return jitter;
    }

    public int getNacks() {
      return nacks;
    }

    public int getPlis() {
      return plis;
    }

    public long getSsrc() {
      return ssrc;
    }

    public void setCodec(String codec) {
      this.codec = codec;
    }

    public void setDelay(int delay) {
      this.delay = delay;
    }

    public void setFirs(int firs) {
      this.firs = firs;
    }

    public void setJitter(long jitter) {
      this.jitter = jitter;
    }

    public void setNacks(int nacks) {
      this.nacks = nacks;
    }

    public void setPlis(int plis) {
      this.plis = plis;
    }

    public void setSsrc(long ssrc) {
      this.ssrc = ssrc;
    }

    @Override
    public String toString() {
      return "VldStatsQualityData{"
          + "codec='"
          + codec
          + '\''
          + ", ssrc="
          + ssrc
          + ", nacks="
          + nacks
          + ", plis="
          + plis
          + ", firs="
          + firs
          + ", delay="
          + delay
          + ", jitter="
          + jitter
          + '}';
    }
  }

  // quality
  public static class VldStatsQuality {
    /**
     * Each stays null when its key is absent, unlike the bandwidth-style classes, where a missing
     * audio or video object aborts parsing.
     */
    public VldStatsQualityData audio;
    public VldStatsQualityData video;

    public VldStatsQuality(String json) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("audio")) {
          // getJSONObject throws if audio is present but not an object; the catch below then skips
          // video too.
          audio = new VldStatsQualityData(jsonObject.getJSONObject("audio"));
        }

        if (jsonObject.has("video")) {
          video = new VldStatsQualityData(jsonObject.getJSONObject("video"));
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public VldStatsQualityData getAudio() {
      return audio;
    }

    public VldStatsQualityData getVideo() {
      return video;
    }

    public void setAudio(VldStatsQualityData audio) {
      this.audio = audio;
    }

    public void setVideo(VldStatsQualityData video) {
      this.video = video;
    }

    @Override
    public String toString() {
      return "VldStatsQuality{" + "audio=" + audio + ", video=" + video + '}';
    }
  }

  /**
   * Cumulative byte and packet counts per medium, read from a JSONObject with required audio and
   * video members. Fields are private here, so access goes only through the getters and setters.
   */
  public static class VldStatsStatistics {
    private long audioBytesReceived;
    private long audioBytesSent;
    private long audioPacketsReceived;
    private long audioPacketsSent;
    private long videoBytesReceived;
    private long videoBytesSent;
    private long videoPacketsReceived;
    private long videoPacketsSent;

    public VldStatsStatistics(JSONObject jsonObject) {
      // No explicit zeroing: the fields keep Java's default 0 when a key is absent or parsing
      // stops.
      try {
        // Throws when audio is missing, leaving all eight counts at 0; video is read only
        // afterwards.
        JSONObject audioObject = jsonObject.getJSONObject("audio");
        if (audioObject.has("bytesReceived")) {
          // Every count here uses getLong, so values are read as long without an int step.
          audioBytesReceived = audioObject.getLong("bytesReceived");
        }

        if (audioObject.has("bytesSent")) {
          audioBytesSent = audioObject.getLong("bytesSent");
        }

        if (audioObject.has("packetsReceived")) {
          audioPacketsReceived = audioObject.getLong("packetsReceived");
        }

        if (audioObject.has("packetsSent")) {
          audioPacketsSent = audioObject.getLong("packetsSent");
        }

        JSONObject videoObject = jsonObject.getJSONObject("video");
        if (videoObject.has("bytesReceived")) {
          videoBytesReceived = videoObject.getLong("bytesReceived");
        }

        if (videoObject.has("bytesSent")) {
          videoBytesSent = videoObject.getLong("bytesSent");
        }

        if (videoObject.has("packetsReceived")) {
          videoPacketsReceived = videoObject.getLong("packetsReceived");
        }

        if (videoObject.has("packetsSent")) {
          videoPacketsSent = videoObject.getLong("packetsSent");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public long getAudioBytesReceived() {
      return audioBytesReceived;
    }

    public long getAudioBytesSent() {
      return audioBytesSent;
    }

    public long getAudioPacketsReceived() {
      return audioPacketsReceived;
    }

    public long getAudioPacketsSent() {
      return audioPacketsSent;
    }

    public long getVideoBytesReceived() {
      return videoBytesReceived;
    }

    public long getVideoBytesSent() {
      return videoBytesSent;
    }

    public long getVideoPacketsReceived() {
      return videoPacketsReceived;
    }

    public long getVideoPacketsSent() {
      return videoPacketsSent;
    }

    public void setAudioBytesReceived(long audioBytesReceived) {
      this.audioBytesReceived = audioBytesReceived;
    }

    public void setAudioBytesSent(long audioBytesSent) {
      this.audioBytesSent = audioBytesSent;
    }

    public void setAudioPacketsReceived(long audioPacketsReceived) {
      this.audioPacketsReceived = audioPacketsReceived;
    }

    public void setAudioPacketsSent(long audioPacketsSent) {
      this.audioPacketsSent = audioPacketsSent;
    }

    public void setVideoBytesReceived(long videoBytesReceived) {
      this.videoBytesReceived = videoBytesReceived;
    }

    public void setVideoBytesSent(long videoBytesSent) {
      this.videoBytesSent = videoBytesSent;
    }

    public void setVideoPacketsReceived(long videoPacketsReceived) {
      this.videoPacketsReceived = videoPacketsReceived;
    }

    public void setVideoPacketsSent(long videoPacketsSent) {
      this.videoPacketsSent = videoPacketsSent;
    }

    @Override
    public String toString() {
      return "VldStatsStatistics{"
          + "audioBytesReceived="
          + audioBytesReceived
          + ", audioBytesSent="
          + audioBytesSent
          + ", audioPacketsReceived="
          + audioPacketsReceived
          + ", audioPacketsSent="
          + audioPacketsSent
          + ", videoBytesReceived="
          + videoBytesReceived
          + ", videoBytesSent="
          + videoBytesSent
          + ", videoPacketsReceived="
          + videoPacketsReceived
          + ", videoPacketsSent="
          + videoPacketsSent
          + '}';
    }
  }

  // transport_new
  public static class VldStatsNewTransport {
    /**
     * Defaults to 0 and is set last, from the rtt key read through getInt.
     */
    public long RTT;
    /**
     * All string fields stay null when their key is absent.
     */
    public String ip;
    public String type;
    public String localIP;
    public String localCandidateType;
    public String remoteCandidateType;
    public String networkType;

    /**
     * Keys are read in the order ip, type, localIp, localCandidateType, remoteCandidateType,
     * networkType, rtt. Because one try covers them all, a failing read keeps the earlier strings
     * and leaves later fields at null or 0.
     */
    public VldStatsNewTransport(JSONObject jsonObject) {
      RTT = 0;
      try {
        if (jsonObject.has("ip")) {
          ip = jsonObject.getString("ip");
        }

        if (jsonObject.has("type")) {
          type = jsonObject.getString("type");
        }

        // The JSON key is localIp while the field is localIP, so a renamed key here changes only
        // this lookup.
        if (jsonObject.has("localIp")) {
          localIP = jsonObject.getString("localIp");
        }

        if (jsonObject.has("localCandidateType")) {
          localCandidateType = jsonObject.getString("localCandidateType");
        }

        if (jsonObject.has("remoteCandidateType")) {
          remoteCandidateType = jsonObject.getString("remoteCandidateType");
        }

        if (jsonObject.has("networkType")) {
          networkType = jsonObject.getString("networkType");
        }

        if (jsonObject.has("rtt")) {
          RTT = jsonObject.getInt("rtt");
        }
      } catch (JSONException exception) {
        exception.printStackTrace();
      }
    }

    public String getIp() {
      return ip;
    }

    public String getLocalCandidateType() {
      return localCandidateType;
    }

    public String getLocalIP() {
      return localIP;
    }

    public String getNetworkType() {
      return networkType;
    }

    public long getRTT() {
      return RTT;
    }

    public String getRemoteCandidateType() {
      return remoteCandidateType;
    }

    public String getType() {
      return type;
    }

    public void setIp(String ip) {
      this.ip = ip;
    }

    public void setLocalCandidateType(String localCandidateType) {
      this.localCandidateType = localCandidateType;
    }

    public void setLocalIP(String localIP) {
      this.localIP = localIP;
    }

    public void setNetworkType(String networkType) {
      this.networkType = networkType;
    }

    public void setRTT(long RTT) {
      this.RTT = RTT;
    }

    public void setRemoteCandidateType(String remoteCandidateType) {
      this.remoteCandidateType = remoteCandidateType;
    }

    public void setType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      // String fields are wrapped in single quotes, so a null field prints as 'null' and looks the
      // same as the text null.
      return "VldStatsNewTransport{"
          + "ip='"
          + ip
          + '\''
          + ", type='"
          + type
          + '\''
          + ", localIP='"
          + localIP
          + '\''
          + ", localCandidateType='"
          + localCandidateType
          + '\''
          + ", remoteCandidateType='"
          + remoteCandidateType
          + '\''
          + ", networkType='"
          + networkType
          + '\''
          + ", RTT="
          + RTT
          + '}';
    }
  }
}
