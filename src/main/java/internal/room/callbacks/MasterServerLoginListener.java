package internal.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.room.BRTMLoginModel;

import f.a.o.c_2;

/**
 * Handles a successful master-server login, the second of three connection steps.
 */
public final class MasterServerLoginListener implements c_2 {
    public final BRTMSDKContextImpl.TaskItemMasterServer task;

    public MasterServerLoginListener(BRTMSDKContextImpl.TaskItemMasterServer task) {
        this.task = task;
    }

    @Override
    public final void a(Object obj) {
        BRTMLoginModel model = (BRTMLoginModel) obj;
        BRTMLogger.d("masterServer 2/3");
        // The model is handed to the context first, then the user id and WebRTC info are copied,
        // and only then is the task completed.
        BRTMSDKContextImpl.a(this.task.this$0, model);
        // The numeric user id is stored as a String.
        BRTMSDKContextImpl.k(this.task.this$0).userId = String.valueOf(model.userId);
        BRTMSDKContextImpl.k(this.task.this$0).webRTCInfo = model.webRTCInfo;
        this.task.setResult(model);
    }
}
