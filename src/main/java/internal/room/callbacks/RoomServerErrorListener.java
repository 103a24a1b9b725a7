/*
 * Passes a room-server error to two places: it fails the held task with it, then forwards the same
 * error to the SDK context's room listener.
 */
package internal.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;

import io.reactivex.functions.Consumer;

public final class RoomServerErrorListener implements Consumer<BRTMError> {
    public final BRTMSDKContextImpl.TaskItemRoomServer task;

    public RoomServerErrorListener(BRTMSDKContextImpl.TaskItemRoomServer task) {
        this.task = task;
    }

    @Override
    public final void accept(BRTMError error) {
        this.task.setError(error);
        this.task.getSdkContext().getRoomListener().onError(error);
    }
}
