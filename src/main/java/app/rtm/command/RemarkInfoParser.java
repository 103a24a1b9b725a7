/*
 * Maps a short result from the server to a remark info model. It casts the result's data to a JSON
 * object and parses that with the SDK's JSON helper; the class holds no state, so one shared
 * instance serves every stream.
 */
package app.rtm.command;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

public final class RemarkInfoParser implements Function<BRTMShortResult, BRTMRemarkInfoModel> {

    public static final RemarkInfoParser INSTANCE = new RemarkInfoParser();

    @Override
    public BRTMRemarkInfoModel apply(BRTMShortResult brtmShortResult) {
        JsonObject remarkInfo = (JsonObject) brtmShortResult.data;

        return BRTMJsonUtils.parseJsonObject(remarkInfo, BRTMRemarkInfoModel.class);
    }
}
