package app.rtm.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

import e.e.b.q;
import e.e.b.t;
import e.e.b.w;

import f.a.o.c_2;

/**
 * Delivers only commands whose command_type is rtm_custom_command to the room listener, together
 * with the sender's number.
 */
public final class CustomCommandReceiver implements c_2<BRTMResRoomCommandModel> {

    public final BRTMGlobalViewModel viewModel;

    public CustomCommandReceiver(BRTMGlobalViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void a(BRTMResRoomCommandModel commandModel) {
        if (commandModel != null) {
            t data = commandModel.data;
            if (data != null) {
                q commandType = data.n("command_type");
                if (commandType != null && "rtm_custom_command".equals(commandType.g())) {
                    // Key and value are read without null checks; a matching command lacking
                    // either field throws here.
                    String key = commandModel.data.n("rtm_custom_key").g();
                    w value = commandModel.data.n("rtm_custom_value").e();
                    viewModel.getLPSDKContext().getRoomListener().onMessageReceived(key, value, commandModel.getSignalSender().number);
                }
            }
        }
    }
}
