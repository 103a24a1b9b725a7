package app.rtm.handler;

import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

import f.a.o.c_2;

/**
 * Forwards broadcast messages to the room listener as a string key and its raw value element.
 */
public final class BroadcastMessageReceiver implements c_2<BRTMJsonModel> {

    public final BRTMGlobalViewModel viewModel;

    public BroadcastMessageReceiver(BRTMGlobalViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void a(BRTMJsonModel jsonModel) {
        // A missing key field throws here; the value is passed as is and may be null.
        String key = jsonModel.data.n("key").g();
        viewModel.getLPSDKContext().getRoomListener().onBroadcastMessageReceived(key, jsonModel.data.n("value"));
    }
}
