/*
 * Handles the room-server login response: a nonzero code fails the task and tells the room
 * listener, while code 0 saves the model on the SDK context, sets document support, and completes
 * the task.
 */
package internal.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.network.BRTMRoomServer;

import io.reactivex.functions.Consumer;

public final class RoomServerLoginListener implements Consumer<BRTMResRoomLoginModel> {
    public final BRTMRoomServer roomServer;
    public final BRTMSDKContextImpl.TaskItemRoomServer task;

    public RoomServerLoginListener(BRTMSDKContextImpl.TaskItemRoomServer task, BRTMRoomServer roomServer) {
        this.task = task;
        this.roomServer = roomServer;
    }

    @Override
    public final void accept(BRTMResRoomLoginModel model) {
        if (model.code != 0) {
            // For example, code 5 yields a message starting "code=5, roomserver".
            BRTMError newError = BRTMError.getNewError(BRTMError.CODE_ERROR_ROOM_SERVER_FAILED,
                    new StringBuilder("code=").append(model.code).append(", roomserver\u767b\u5f55\u5931\u8d25").toString());
            this.task.setError(newError);
            this.task.getSdkContext().getRoomListener().onError(newError);
            BRTMLogger.e("rs login rs " + newError.getMessage());
        } else {
            BRTMLogger.d("roomServer 3/3");
            this.task.getSdkContext().setRoomLoginModel(model);
            // Only an rtmAbilities of exactly 1 enables documents; any other value disables them.
            this.roomServer.setDocumentEnable(model.rtmAbilities == 1);
            this.task.setResult(model);
        }
    }
}
