/*
 * Reaches the calling activity through the owner RoomEventHandler's activity field. run toasts
 * there and then calls onBackPressed, so leaving the room follows that activity's own back
 * handling.
 */
package app.call.ui.handlers;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity.RoomEventHandler;

/*
内容：用户被踢出任务
说明：封装用户被踢出房间时的UI操作逻辑

*/
public final class KickedOutTask implements Runnable {

    // 所属的房间事件回调
    public final RoomEventHandler owner;

    // 重写的run方法，当用户被踢出房间时执行此方法
    @Override
    public final void run() {
        // 提示用户已被踢出房间并退出当前页面
        Toast.makeText(owner.activity, "\u60a8\u5df2\u88ab\u8e22\u51fa\u623f\u95f4", Toast.LENGTH_LONG).show();
        owner.activity.onBackPressed();
    }

    // 构造函数，接收一个RoomEventHandler对象作为参数
    public KickedOutTask(RoomEventHandler owner) {
        this.owner = owner;
    }
}
