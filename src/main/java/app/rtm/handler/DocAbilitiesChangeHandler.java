package app.rtm.handler;

import com.baijiayun.brtm.models.doc.LPRTMAbilitiesChangeModel;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import io.reactivex.functions.Consumer;

public final class DocAbilitiesChangeHandler implements Consumer<LPRTMAbilitiesChangeModel> {

    public final BRTMDocumentViewModel viewModel;

    public DocAbilitiesChangeHandler(BRTMDocumentViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(LPRTMAbilitiesChangeModel abilitiesModel) {
        // The lowest ability bit switches the document service on.
        boolean enable = (abilitiesModel.rtmAbilities & 1) == 1;
        // The room server flag is set before the listener is told, so the listener sees the new
        // state.
        viewModel.getLPSDKContext().getRoomServer().setDocumentEnable(enable);
        if (viewModel.getLPSDKContext().getDocumentListener() != null) {
            viewModel.getLPSDKContext().getDocumentListener().onDocumentServiceEnable(enable, abilitiesModel.getSignalSender().number);
        }
        // Documents switched on after the join need the full list, as onTaskQueueFinished requests it.
        if (enable) {
            viewModel.getLPSDKContext().getRoomServer().requestDocAllReq();
        }
    }
}
