/*
 * Shows call statistics on the video tiles. The prebuilt local text goes to the tile of localUid.
 * For each remote entry, a text is built from finalLoss plus every field whose debug switch is on
 * in the activity, and it is shown on the tile keyed by the parsed userId. Each showDebugText call
 * also passes debugEnabled, and users without a tile are skipped.
 */
package app.call.ui.handlers;

import android.util.Log;

import java.util.ArrayList;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;
import org.jaltavia.sdk.model.output.BRTCStatistics;

/*
内容：统计任务
说明：负责把本地和远端的统计数据更新到对应的视频视图上。

*/
public final class StatisticsTask implements Runnable {

    // 成员变量
    public final RoomEventHandler owner;
    public final String localStatistics;
    /**
     * Raw list that run casts unchecked to BRTCRemoteStatistics, so any other element type fails
     * with ClassCastException inside the loop.
     */
    public final ArrayList remoteStatistics;

    // 构造函数
    public StatisticsTask(RoomEventHandler owner, String localStatistics, ArrayList remoteStatistics) {
        this.owner = owner;
        this.localStatistics = localStatistics;
        this.remoteStatistics = remoteStatistics;
    }

    // 实现Runnable接口的run方法
    @Override
    public final void run() {
        CallingNvMActivity activity = owner.activity;
        // 更新本地用户的统计信息
        if (activity.videoItems.get(activity.localUid) != null) {
            activity.videoItems.get(activity.localUid).showDebugText(activity.debugEnabled, localStatistics);
        }
        // 按设置项拼接每个远端用户的统计信息
        for (BRTCStatistics.BRTCRemoteStatistics statistics : (ArrayList<BRTCStatistics.BRTCRemoteStatistics>) remoteStatistics) {
            Log.d("onStatistics", "VideoActivity.onStatistics(): statistics: " + statistics.userId);
            // Each line ends in a newline. With only resolution switched on, a 1280x720 stream at
            // 2 % loss reads "finalLoss : 2 %\nvideoResolution : 1280*720\n".
            String text = "finalLoss : " + statistics.finalLoss + " %\n";
            if (activity.debugResolution) {
                text = text + "videoResolution : " + statistics.width + "*" + statistics.height + "\n";
            }
            if (activity.debugFps) {
                text = text + "frameRate : " + statistics.frameRate + "\n";
            }
            if (activity.debugVideoBitrate) {
                text = text + "videoBitrate : " + statistics.videoBitrate + " Kbps\n";
            }
            if (activity.debugAudioBitrate) {
                text = text + "audioBitrate : " + statistics.audioBitrate + " Kbps\n";
            }
            if (activity.debugAudioSampleRate) {
                text = text + "audioSampleRate : " + statistics.audioSampleRate + " Hz\n";
            }
            if (activity.debugJitterBufferDelay) {
                text = text + "jitterBufferDelay : " + statistics.jitterBufferDelay + " ms\n";
            }
            if (activity.debugStreamType) {
                // streamType 0 is reported as big stream, and any other value as small stream.
                text = text + "streamType : " + (statistics.streamType == 0 ? "big stream" : "small stream") + "\n";
            }
            Log.d("onStatistics", "VideoActivity.onStatistics(): remoteStatistic:" + text);
            // userId is a string; a non-numeric id makes parseInt throw, which stops the rest of
            // the loop.
            if (activity.videoItems.get(Integer.parseInt(statistics.userId)) != null) {
                activity.videoItems.get(Integer.parseInt(statistics.userId)).showDebugText(activity.debugEnabled, text);
            }
        }
    }
}
