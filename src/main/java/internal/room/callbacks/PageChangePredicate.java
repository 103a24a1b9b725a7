package internal.room.callbacks;

import com.baijiayun.brtm.BRTMDocument;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;

import io.reactivex.functions.Predicate;

/**
 * Filter for room page-change events, holding the document whose current page index is compared.
 */
public final class PageChangePredicate implements Predicate<BRTMResRoomPageChangeModel> {
    public final BRTMDocument document;

    public PageChangePredicate(BRTMDocument document) {
        this.document = document;
    }

    // Lets through only page changes that differ from the document's current page.
    @Override
    public final boolean test(BRTMResRoomPageChangeModel model) {
        return model.page != this.document.getCurrentPageIndex();
    }
}
