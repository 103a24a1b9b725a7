/*
 * Finishes the master-server login step: saves the login model on the task's SDK context, copies
 * its user id and WebRTC info to the current user, then sets the model as the task result.
 */
package internal.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.room.BRTMLoginModel;

import io.reactivex.functions.Consumer;

public final class MasterServerLoginListener implements Consumer<BRTMLoginModel> {
    public final BRTMSDKContextImpl.TaskItemMasterServer task;

    public MasterServerLoginListener(BRTMSDKContextImpl.TaskItemMasterServer task) {
        this.task = task;
    }

    @Override
    public final void accept(BRTMLoginModel model) {
        BRTMLogger.d("masterServer 2/3");
        this.task.getSdkContext().setMasterServerInfo(model);
        this.task.getSdkContext().getCurrentUser().userId = String.valueOf(model.userId);
        this.task.getSdkContext().getCurrentUser().webRTCInfo = model.webRTCInfo;
        // Runs last, so the context is filled before the task completes.
        this.task.setResult(model);
    }
}
