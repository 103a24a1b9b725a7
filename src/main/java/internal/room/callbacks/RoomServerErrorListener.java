package internal.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;

import f.a.o.c_2;

/**
 * Handles room-server errors by failing the task and also notifying the context's error listener.
 */
public final class RoomServerErrorListener implements c_2 {
    public final BRTMSDKContextImpl.TaskItemRoomServer task;

    public RoomServerErrorListener(BRTMSDKContextImpl.TaskItemRoomServer task) {
        this.task = task;
    }

    @Override
    public final void a(Object obj) {
        BRTMError error = (BRTMError) obj;
        this.task.setError(error);
        BRTMSDKContextImpl.f(this.task.this$0).onError(error);
    }
}
