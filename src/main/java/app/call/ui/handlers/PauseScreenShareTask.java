/*
 * Only shows a long toast on the owner RoomEventHandler's activity; unlike StopScreenShareTask,
 * run changes no sharing state.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;

/*
内容：暂停屏幕共享任务
说明：封装暂停屏幕共享逻辑

*/
public final class PauseScreenShareTask implements Runnable {

    /**
     * 所有者，指向RoomEventHandler对象
     */
    public final RoomEventHandler owner;

    // 实现了Runnable接口，当run()方法被调用时，将执行该方法
    @Override
    public final void run() {
        // 提示屏幕共享已暂停
        Toast.makeText(owner.activity, "\u6682\u505c\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
    }

    /**
     * The owner supplies the activity the toast is shown on.
     */
    public PauseScreenShareTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
