/*
 * Reports call statistics: client-wide figures such as CPU use, packet loss, byte totals and
 * round-trip time, plus one list entry per local stream and one per remote stream. All fields are
 * public and stay at Java defaults until they are set from outside. Each class's toString prints
 * its fields for logging, and the outer one nests the entries' own toString output.
 */
package org.jaltavia.sdk.model.output;

import java.util.ArrayList;

public class BRTCStatistics {

    /**
     * 本地客户端的 CPU 使用率
     */
    public int appCpu;

    /**
     * 上行丢包率
     */
    public int upLoss;

    /**
     * 下行丢包率
     */
    public int downLoss;

    /**
     * 发送字节数
     */
    public long sendBytes;

    /**
     * 接收字节数
     */
    public long receiveBytes;

    /**
     * Figures for locally sent streams; the list is null until it is assigned, and toString then
     * prints null.
     */
    public ArrayList<BRTCLocalStatistics> localArray;

    /**
     * Round-trip time as given by whatever fills this object; this class fixes no unit for it.
     */
    public int rtt;

    /**
     * Figures for received streams, one entry per remote stream, each tagged with the sender's
     * userId.
     */
    public ArrayList<BRTCRemoteStatistics> remoteArray;


    /**
     * Figures for one local stream, with its video and audio values in the same entry.
     */
    public static class BRTCLocalStatistics {
        /**
         * 视频流宽度
         */
        public int width;

        /**
         * 视频流高度
         */
        public int height;

        /**
         * 视频流帧率
         */
        public int frameRate;

        /**
         * 视频流码率
         */
        public int videoBitrate;

        /**
         * 音频流采样率
         */
        public int audioSampleRate;

        /**
         * 音频流码率
         */
        public int audioBitrate;

        /**
         *  流类型
         */
        public int streamType;

        @Override
        public String toString() {
            return "BRTCLocalStatistics{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", videoBitrate=" + videoBitrate +
                    ", audioSampleRate=" + audioSampleRate +
                    ", audioBitrate=" + audioBitrate +
                    ", streamType=" + streamType +
                    '}';
        }


    }

    /**
     * Figures for one remote stream; it adds the sender's userId, a final loss value and the
     * jitter buffer delay to the local set.
     */
    public static class BRTCRemoteStatistics {
        public String userId;

        public int finalLoss;

        /**
         * 视频流宽度
         */
        public int width;

        /**
         * 视频流高度
         */
        public int height;

        /**
         * 视频流帧率
         */
        public int frameRate;

        /**
         * 视频流码率
         */
        public int videoBitrate;

        /**
         * 音频流采样率
         */
        public int audioSampleRate;

        /**
         * 音频流码率
         */
        public int audioBitrate;

        /**
         * 抖动缓冲的延迟时间
         */
        public int jitterBufferDelay;

        /**
         *  流类型
         */
        public int streamType;

        @Override
        public String toString() {
            return "BRTCRemoteStatistics{" +
                    "userId='" + userId + '\'' +
                    ", finalLoss=" + finalLoss +
                    ", width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", videoBitrate=" + videoBitrate +
                    ", audioSampleRate=" + audioSampleRate +
                    ", audioBitrate=" + audioBitrate +
                    ", jitterBufferDelay=" + jitterBufferDelay +
                    ", streamType=" + streamType +
                    '}';
        }
    }

    /**
     * Joins the client-wide figures and both lists; ArrayList's toString wraps the entries in
     * brackets separated by commas, for example localArray=[BRTCLocalStatistics{width=640, ...}].
     */
    @Override
    public String toString() {
        return "BRTCStatistics{" +
                "appCpu=" + appCpu +
                ", rtt=" + rtt +
                ", upLoss=" + upLoss +
                ", downLoss=" + downLoss +
                ", sendBytes=" + sendBytes +
                ", receiveBytes=" + receiveBytes +
                ", localArray=" + localArray +
                ", remoteArray=" + remoteArray +
                '}';
    }
}
