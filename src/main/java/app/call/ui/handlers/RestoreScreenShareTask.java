/*
 * Only shows a long toast on the owner RoomEventHandler's activity; it changes no sharing flags or
 * views.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;

/*
内容：恢复屏幕共享任务
说明：封装恢复屏幕共享逻辑

*/
public final class RestoreScreenShareTask implements Runnable {
    // 所属的房间事件回调
    public final RoomEventHandler owner;

    @Override
    public final void run() {
        // 提示屏幕共享已恢复
        Toast.makeText(owner.activity, "\u6062\u590d\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
    }

    // 构造函数，接收房间事件回调作为参数
    public RestoreScreenShareTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
