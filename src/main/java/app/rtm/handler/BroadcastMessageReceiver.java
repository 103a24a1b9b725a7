/*
 * Forwards each broadcast message to the room listener in the view model's SDK context. The key is
 * read as a string, and the value is passed on as the raw JSON element, whatever its type.
 */
package app.rtm.handler;

import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

import io.reactivex.functions.Consumer;

public final class BroadcastMessageReceiver implements Consumer<BRTMJsonModel> {

    public final BRTMGlobalViewModel viewModel;

    public BroadcastMessageReceiver(BRTMGlobalViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(BRTMJsonModel jsonModel) {
        String key = jsonModel.data.get("key").getAsString();
        viewModel.getLPSDKContext().getRoomListener().onBroadcastMessageReceived(key, jsonModel.data.get("value"));
    }
}
