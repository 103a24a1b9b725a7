/*
 * Shows a long toast on the owner RoomEventHandler's activity when the room is at capacity; unlike
 * RoomDissolvedTask, it does not leave the screen.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;

/*
内容：房间已满任务
说明：处理房间已满的情况

*/
public final class RoomFullTask implements Runnable {

    // 保存RoomEventHandler的引用
    public final RoomEventHandler owner;

    // 实现了Runnable接口，当run()方法被调用时，将执行该方法
    @Override
    public final void run() {
        // 提示房间人数已达上限
        Toast.makeText(owner.activity, "\u623f\u95f4\u4eba\u6570\u5df2\u8fbe\u4e0a\u9650", Toast.LENGTH_LONG).show();
    }

    // 构造函数，用于初始化RoomFullTask对象
    public RoomFullTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
