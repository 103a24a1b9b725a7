package app.rtm.command;

import com.baijiayun.brtm.models.BRTMUserSearchResModel;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.util.BRTMUtils;

import e.e.b.t;
import e.e.b.w;

import f.a.o.c_2;

/**
 * Consumer of a user search result: sends a custom RTM command from senderId to the first matched
 * user. An empty result list sends nothing.
 */
public final class CustomCommandSender implements c_2<BRTMUserSearchResModel> {

    public final BRTMRoomServer roomServer;
    public final String customKey;
    public final w customValue;
    public final String senderId;

    public CustomCommandSender(BRTMRoomServer roomServer, String customKey, w customValue, String senderId) {
        this.roomServer = roomServer;
        this.customKey = customKey;
        this.customValue = customValue;
        this.senderId = senderId;
    }

    @Override
    public void a(BRTMUserSearchResModel result) {
        // The command goes to the first user the search returned.
        if (!BRTMUtils.isEmptyList(result.result)) {
            t request = new t();
            request.h("message_type", request.l("command_send"));
            t data = new t();
            data.h("command_type", data.l("rtm_custom_command"));
            data.h("rtm_custom_key", data.l(customKey));
            // The value is embedded as a JSON element as is, unlike the key, which is wrapped as a
            // string primitive.
            data.h("rtm_custom_value", customValue);
            request.h("data", data);
            request.h("from", request.l(senderId));
            // Only the first result is addressed; any further matches are ignored.
            request.h("to", request.l(result.result.get(0).userId));
            roomServer.sendRequest(request);
        }
    }
}
