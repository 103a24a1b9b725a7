/*
 * Reports a master-server websocket failure by setting a lose-connection error on the task passed
 * in at construction.
 */
package internal.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.IBRTMWSStatusListener;

public final class MasterServerFailureListener implements IBRTMWSStatusListener {
    public final BRTMSDKContextImpl.TaskItemMasterServer task;

    public MasterServerFailureListener(BRTMSDKContextImpl.TaskItemMasterServer task) {
        this.task = task;
    }

    @Override
    public final void onFailure() {
        // The callback carries no cause, so each failure yields the same error code and fixed
        // message.
        this.task.setError(BRTMError.getNewError(BRTMError.CODE_ERROR_MASTER_SERVER_LOSE_CONNECTION,
                "ms \u670d\u52a1\u5df2\u65ad\u5f00\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\uff0c\u5e76\u5c1d\u8bd5\u91cd\u8fde"));
    }
}
