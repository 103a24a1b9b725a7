/*
 * Applies an audio on/off flag to one user's video tile: run looks up the tile in the activity's
 * videoItems by userIndex and passes on the flag captured at construction.
 */
package app.call.ui.handlers;

import app.http.VideoItemView;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/*
内容：音频使能变化任务
说明：封装音频使能变化逻辑

*/
public class AudioEnableTask implements Runnable {
    // 目标Activity引用
    public final CallingNvMActivity activity;
    // 用户ID
    public final int userIndex;
    // 是否启用音频
    public final boolean enabled;

    // 构造函数，初始化Activity引用、用户ID和是否启用音频
    public AudioEnableTask(CallingNvMActivity activity, int userIndex, boolean enabled) {
        this.activity = activity;
        this.userIndex = userIndex;
        this.enabled = enabled;
    }

    // 重写run方法，处理音频使能的变化
    @Override
    public void run() {
        // 获取相应用户ID的视频项视图
        VideoItemView videoItemView = activity.videoItems.get(userIndex);
        // An index with no tile makes the task do nothing.
        if (videoItemView != null) {
            // 更新音频使能状态
            videoItemView.setAudioEnable(enabled);
        }
    }
}
