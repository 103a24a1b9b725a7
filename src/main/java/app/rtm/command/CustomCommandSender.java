/*
 * Sends a custom key and value as a room command to one user found by a user search. For each
 * search result it builds a command_send request that carries the key, the value and the sender
 * id, and passes it to the room server.
 */
package app.rtm.command;

import com.baijiayun.brtm.models.BRTMUserSearchResModel;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.util.BRTMUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.functions.Consumer;

public final class CustomCommandSender implements Consumer<BRTMUserSearchResModel> {

    public final BRTMRoomServer roomServer;
    public final String customKey;
    public final JsonPrimitive customValue;
    public final String senderId;

    public CustomCommandSender(BRTMRoomServer roomServer, String customKey, JsonPrimitive customValue, String senderId) {
        this.roomServer = roomServer;
        this.customKey = customKey;
        this.customValue = customValue;
        this.senderId = senderId;
    }

    @Override
    public void accept(BRTMUserSearchResModel result) {
        // The command goes to the first user the search returned.
        if (!BRTMUtils.isEmptyList(result.result)) {
            // Nothing is sent when the result list is empty. Otherwise the custom command sits in
            // a nested data object, with from set to senderId.
            JsonObject request = new JsonObject();
            request.addProperty("message_type", "command_send");
            JsonObject data = new JsonObject();
            data.addProperty("command_type", "rtm_custom_command");
            data.addProperty("rtm_custom_key", customKey);
            // The value is added as a JSON primitive, so a number or boolean keeps its JSON type
            // rather than becoming a string.
            data.add("rtm_custom_value", customValue);
            request.add("data", data);
            request.addProperty("from", senderId);
            request.addProperty("to", result.result.get(0).userId);
            roomServer.sendRequest(request);
        }
    }
}
