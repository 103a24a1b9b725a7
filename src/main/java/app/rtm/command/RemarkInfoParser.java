package app.rtm.command;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import e.e.b.t;

import f.a.o.d_2;

public final class RemarkInfoParser implements d_2<BRTMShortResult, BRTMRemarkInfoModel> {

    /**
     * Stateless, so one shared instance serves all calls.
     */
    public static final RemarkInfoParser INSTANCE = new RemarkInfoParser();

    @Override
    public BRTMRemarkInfoModel a(BRTMShortResult brtmShortResult) {
        // Assumes the payload is a JSON object; any other element type makes this cast throw.
        t remarkInfo = (t) brtmShortResult.data;

        return BRTMJsonUtils.parseJsonObject(remarkInfo, BRTMRemarkInfoModel.class);
    }
}
