package app.call.ui.handlers;

import org.jaltavia.brtc_android_demo.activity.CallingNvMActivity;

/*
内容：设置本地图像任务
说明：封装将本地图像设置到视图上的逻辑

*/
public final class SnapshotShowTask implements Runnable {
    /**
     * This task sets an ImageView bitmap, so it must run on the UI thread.
     */
    public final CallingNvMActivity activity;

    @Override
    public final void run() {
        // Shows whatever snapshot holds when the task runs, not when it was posted.
        this.activity.screenShowIcon.setImageBitmap(this.activity.snapshot);
    }

    public SnapshotShowTask(CallingNvMActivity activity){
        this.activity = activity;
    }
}
