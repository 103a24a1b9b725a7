/*
 * Handles a dissolved room the same way KickedOutTask handles removal: a long toast on the owner's
 * activity, then onBackPressed to leave the call screen.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;

/*
内容：房间解散任务
说明：处理房间已解散的情况

*/
public final class RoomDissolvedTask implements Runnable {

    // 保存RoomEventHandler的引用
    public final RoomEventHandler owner;

    // 实现了Runnable接口，当run()方法被调用时，将执行该方法
    @Override
    public final void run() {
        // 提示房间已解散并退出当前页面
        Toast.makeText(owner.activity, "\u623f\u95f4\u5df2\u89e3\u6563", Toast.LENGTH_LONG).show();
        // The toast is shown first and stays on screen after the activity closes.
        owner.activity.onBackPressed();
    }

    // 构造函数，用于初始化RoomDissolvedTask对象
    public RoomDissolvedTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
