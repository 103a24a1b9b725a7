/*
 * Receives room commands and hands those of type rtm_custom_command to the room listener as a key,
 * a value and the sender's number. It reads the same field names that CustomCommandSender writes.
 * A null model, missing data, a missing command_type or any other command type is skipped without
 * a call.
 */
package app.rtm.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.functions.Consumer;

public final class CustomCommandReceiver implements Consumer<BRTMResRoomCommandModel> {

    public final BRTMGlobalViewModel viewModel;

    public CustomCommandReceiver(BRTMGlobalViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(BRTMResRoomCommandModel commandModel) {
        if (commandModel != null) {
            JsonObject data = commandModel.data;
            if (data != null) {
                JsonElement commandType = data.get("command_type");
                if (commandType != null && "rtm_custom_command".equals(commandType.getAsString())) {
                    // Once the type matches, rtm_custom_key and rtm_custom_value are read
                    // directly, and the value must be a JSON primitive.
                    String key = commandModel.data.get("rtm_custom_key").getAsString();
                    JsonPrimitive value = commandModel.data.get("rtm_custom_value").getAsJsonPrimitive();
                    viewModel.getLPSDKContext().getRoomListener().onMessageReceived(key, value, commandModel.getSignalSender().number);
                }
            }
        }
    }
}
