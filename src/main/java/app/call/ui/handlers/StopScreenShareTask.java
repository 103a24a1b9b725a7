/*
 * Returns the call screen from screen sharing to the camera state, reached through the owner
 * RoomEventHandler's activity. After a long toast, it clears screenSharing, hides
 * sharingScreenLayout and rebuilds the camera button's icon, text and color from publishVideo.
 */
package app.call.ui.handlers;

import android.view.View;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;
import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;
import org.jaltavia.brtc_android_demo.test.R;

/*
内容：停止屏幕共享任务
说明：描述停止屏幕共享的流程和逻辑，包括停止屏幕共享、恢复摄像头按钮状态等。

*/
public final class StopScreenShareTask implements Runnable {

    /**
     * 由RoomEventHandler实例化的对象
     */
    public final RoomEventHandler owner;

    // 实现Runnable接口的run方法
    @Override
    public final void run() {
        Toast.makeText(owner.activity, "\u505c\u6b62\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        CallingNvMActivity activity = owner.activity;
        activity.screenSharing = false;
        activity.sharingScreenLayout.setVisibility(View.GONE);

        // 按摄像头状态恢复摄像头按钮的图标、文字和颜色
        activity.publishVideoIcon.setImageResource(activity.publishVideo ? R.mipmap.ic_camera_normal : R.mipmap.ic_camera_close);
        activity.publishVideoText.setText(activity.publishVideo ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
        // Context.getColor(int) needs API level 23 or later.
        activity.publishVideoText.setTextColor(activity.getColor(activity.publishVideo ? R.color.black : R.color.tv_stop_share));
        // The camera button is made clickable again now that sharing has stopped.
        activity.publishVideoLayout.setClickable(true);
    }

    // 构造函数，接收一个RoomEventHandler对象
    public StopScreenShareTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
