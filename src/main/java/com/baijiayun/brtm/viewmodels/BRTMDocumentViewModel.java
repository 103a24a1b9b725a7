/*
 * Keeps a flat, page-by-page list of the room's documents, whiteboard pages and images in step
 * with room-server events, and publishes list and page changes to observers. The constructor
 * registers subscriptions that route each server event (full list, add, delete, update, whiteboard
 * add or delete, page change) to a handler on the main thread. Each handler edits mDocList,
 * docAllModel and currentPageModel, then pushes a value into one of the KVO subjects behind the
 * public observables. A full-list event rebuilds mDocList from scratch, while the other events
 * edit it in place and renumber the page fields. Outgoing actions such as adding or deleting
 * whiteboard pages, deleting documents, uploading, remarks and transfer progress go to the room or
 * web server, and their results come back through callbacks or later server events.
 */
package com.baijiayun.brtm.viewmodels;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;
import com.baijiayun.brtm.models.BRTMUploadDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocExtraModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMDocTranslateProgressModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.baijiayun.brtm.models.response.BRTMResRoomWhiteboardModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMKVOSubject;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;

import rxnet.http.HttpCallback;
import app.rtm.handler.DocAbilitiesChangeHandler;
import app.rtm.handler.DocErrorForwarder;
import app.rtm.handler.TranslateErrorForwarder;
import app.rtm.handler.TranslateProgressCallback;
import app.rtm.handler.RemarkErrorForwarder;
import app.rtm.handler.DocUploadHandler;
import app.rtm.handler.RxErrorHandler;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The helpers that count whiteboards look only at the leading run of whiteboard entries in
 * mDocList, so whiteboard pages are expected to sit at the head of the list.
 */
public class BRTMDocumentViewModel extends BRTMBaseViewModel implements IBRTMDocumentManager {

    /**
     * addPageToDocument refuses once the leading whiteboard run holds this many entries.
     */
    private static final int MAX_WHITEBOARD_COUNT = 10;
    /**
     * Cool-down in milliseconds, measured as the difference between System.currentTimeMillis
     * values; add and delete keep separate timestamps, so an add does not throttle a delete.
     */
    private static final int WHITEBOARD_OPERATE_COOL_DOWN_DURATION = 500;

    /**
     * Holds one entry per page: page is the entry's absolute position in the list and index is its
     * position within its own document. Because the list is copy-on-write, for-each loops may
     * remove from it, and getDocumentList can hand out the live list.
     */
    private final List<BRTMDocModel> mDocList = new CopyOnWriteArrayList<>();
    /**
     * Replaced whole by each full-list event, then appended to or trimmed by add and delete
     * events; it also records the last server page state (docId, page, step, pageId) that
     * getInitialPageModel reads.
     */
    private BRTMResRoomDocAllModel docAllModel = new BRTMResRoomDocAllModel();
    private BRTMKVOSubject<BRTMResRoomPageChangeModel> kvoOfPageChange = new BRTMKVOSubject<>();
    private BRTMKVOSubject<String> kvoOfDocListChange  = new BRTMKVOSubject<>();
    private BRTMKVOSubject<BRTMResRoomPageChangeModel> kvoOfPageDelete = new BRTMKVOSubject<>();
    /**
     * Stays null until notifyPageChanged, handlePageChange or getInitialPageModel sets it; its
     * page holds a list position, not the raw server page.
     */
    private BRTMResRoomPageChangeModel currentPageModel;
    /**
     * Stored and returned only; it stays 0 until the setter is called.
     */
    private float whiteboardAspectRation = 0;
    private ImageView.ScaleType whiteboardScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Applied only while whiteboard entries are being built, and only when non-empty; entries
     * already in the list keep their url.
     */
    private String whiteboardBackgroundUrl;
    /**
     * Both timestamps start at 0, so the first add or delete call always passes the cool-down.
     */
    private long lastAddPageTimestamp;
    private long lastDeletePageTimestamp;

    public BRTMDocumentViewModel(IBRTMSDKContext context) {
        super(context);
        subscribe();
    }

    /**
     * Maps a page model to a list position. For a whiteboard docId it counts leading whiteboard
     * entries until one has the same pageId: with [wb pageId 0, wb pageId 5, docA] and pageId 5
     * the result is 1, and with no match it is the length of the run. For any other non-empty
     * docId it returns page as given.
     */
    private int getPageIndex(BRTMResRoomPageChangeModel pageModel) {
        int realPage = 0;
        if (!TextUtils.isEmpty(pageModel.docId)){
            if (pageModel.docId.equals(BRTMConstants.WHITEBOARD_DOC_ID)){
                for (BRTMDocModel doc: mDocList) {
                    // A non-whiteboard entry ends the whiteboard run, so whiteboards placed after
                    // it are never reached.
                    if (!doc.docId.equals(pageModel.docId)){
                        break;
                    }

                    if (doc.pageId == pageModel.pageId){
                        break;
                    }
                    realPage++;
                }
            }else{
                // For documents the raw page is returned unchanged, without adding the positions
                // of entries that come before the document.
                realPage = pageModel.page;
            }
        }else{
            // With an empty or null docId, walks the whole list and stops at the first entry whose
            // docId equals it and whose index equals page; if none matches, the result equals the
            // list size.
            for (BRTMDocModel doc: mDocList) {
                if (doc.docId.equals(pageModel.docId)){
                    if (doc.index == pageModel.page){
                        break;
                    }
                }
                realPage++;
            }
        }
        return realPage;
    }

    /**
     * Counts only the leading run of whiteboard entries and returns 0 for an empty list or one
     * that starts with a document.
     */
    private int getWhiteboardCount() {
        int count = 0;
        for (BRTMDocModel doc : mDocList) {
            if (doc.docId.equals(BRTMConstants.WHITEBOARD_DOC_ID)){
                count ++;
            }else{
                break;
            }
        }
        return count;
    }

    /**
     * Returns the position of the last entry in the leading whiteboard run, e.g. 1 for [wb, wb,
     * doc]. It also returns 0 when the list is empty or does not start with a whiteboard.
     */
    private int findLastWhiteboardInList() {
        int lastIndex = 0;
        for (int i = 0; i < mDocList.size(); i++) {
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(mDocList.get(i).docId)) {
                lastIndex = i;
            } else {
                break;
            }
        }
        return lastIndex;
    }

    /**
     * Appends the new pages at the end of the list. When pageInfoModel is null nothing changes: no
     * entry, no list event and no docAllModel update.
     */
    private void handleDocAdd(BRTMResRoomDocAddModel docAddModel){
        BRTMDocumentModel document = docAddModel.doc;
        BRTMDocumentModel.BRTMDocPageInfoModel pageInfoModel = document.pageInfoModel;
        if (pageInfoModel != null){
            if (pageInfoModel.isDoc){
                // 文档
                for (int i = 0; i < docAddModel.doc.pageInfoModel.totalPages; i++) {
                    BRTMDocModel realDocModel = BRTMDocModel.transfer(docAddModel.doc, i);
                    realDocModel.page = mDocList.size();
                    realDocModel.index = i;
                    mDocList.add(realDocModel);
                }
            }else {
                BRTMDocModel docModel = BRTMDocModel.transfer(document);
                if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docModel.docId)){
                    // A single whiteboard takes the first of its pageIds so that later whiteboard
                    // lookups by pageId can find it.
                    docModel.pageId = docAddModel.doc.pageInfoModel.pageIds[0];
                }
                docModel.page = mDocList.size();
                docModel.index = 0;
                docModel.totalPage = 1;
                mDocList.add(docModel);
            }

            // The event carries the added document's id, and the document is then recorded in
            // docAllModel so that the list and the stored model stay in step.
            kvoOfDocListChange.setParameter(docAddModel.doc.id);
            docAllModel.docList.add(docAddModel.doc);
        }
    }

    /**
     * Rebuilds the whole list from the server snapshot. A null model or null docList leaves the
     * current list untouched.
     */
    private void handleDocAllRes(BRTMResRoomDocAllModel docAllModel){
        if (docAllModel == null || docAllModel.docList == null){
            return;
        }
        mDocList.clear();
        for (BRTMDocumentModel doc:docAllModel.docList) {
            if (doc.pageInfoModel.isDoc){
                //如果是文档
                for (int i = 0; i < doc.pageInfoModel.totalPages; i++) {
                    BRTMDocModel docModel = BRTMDocModel.transfer(doc, i);
                    docModel.page = mDocList.size();
                    mDocList.add(docModel);
                }
            }else{
                // 如果是白板或图片
                if (BRTMConstants.WHITEBOARD_DOC_ID.equals(doc.id)){
                    // A whiteboard with no pageIds still gets one entry, with pageId 0, so the
                    // list always holds a whiteboard page for it.
                    if (doc.pageInfoModel.pageIds == null || doc.pageInfoModel.pageIds.length <= 0){
                        BRTMDocModel docModel = BRTMDocModel.transfer(doc);
                        docModel.index = 0;
                        docModel.pageId = 0;
                        docModel.page = mDocList.size();
                        if (!TextUtils.isEmpty(whiteboardBackgroundUrl)) {
                            docModel.url = whiteboardBackgroundUrl;
                        }
                        mDocList.add(docModel);
                    }else{
                        // Adds one entry per whiteboard pageId, in server order, with index
                        // following that order.
                        for (int i = 0; i < doc.pageInfoModel.pageIds.length; i++) {
                            BRTMDocModel docModel = BRTMDocModel.transfer(doc);
                            docModel.index = i;
                            docModel.pageId = doc.pageInfoModel.pageIds[i];
                            docModel.page = mDocList.size();
                            if (!TextUtils.isEmpty(whiteboardBackgroundUrl)) {
                                docModel.url = whiteboardBackgroundUrl;
                            }
                            mDocList.add(docModel);
                        }
                    }
                }else{
                    BRTMDocModel docModel = BRTMDocModel.transfer(doc);
                    // Images and other single pages get pageId -1 and index 0.
                    docModel.pageId = -1;
                    docModel.index = 0;
                    docModel.page = mDocList.size();
                    mDocList.add(docModel);
                }
            }
        }

        // After the rebuild, the stored page state is pushed through notifyPageChanged so that its
        // position is recomputed against the new list.
        kvoOfDocListChange.setParameter(docAllModel.docId);
        notifyPageChanged(docAllModel.docId, docAllModel.page, docAllModel.pageId);
    }

    /**
     * Writes only into the first entry with a matching docId; getInitialPageModel(docId) also
     * reads the first matching entry, so the two agree. Nothing is written when either extra model
     * is null.
     */
    private void handleDocUpdate(BRTMResRoomDocUpdateModel docUpdateModel){
        for (int i = 0; i < mDocList.size(); i++) {
            BRTMDocModel docModel = mDocList.get(i);
            if (docUpdateModel.docId.equals(docModel.docId)){
                if (docModel.docExtraModel != null && docUpdateModel.docUpdateExtraModel != null){
                    docModel.docExtraModel.page = docUpdateModel.docUpdateExtraModel.page;
                    docModel.docExtraModel.step = docUpdateModel.docUpdateExtraModel.step;
                    docModel.docExtraModel.scrollTop = docUpdateModel.docUpdateExtraModel.scrollTop;
                }
                break;
            }
        }
    }

    /**
     * Expects currentPageModel to be set already, as it is after a full-list event or an initial
     * page call.
     */
    private void handleDocDelete(BRTMResRoomDocDelModel docDelModel){
        // 当前文档是否被删除
        boolean isCurrentDocDelete = BRTMUtils.equals(currentPageModel.docId, docDelModel.docId);

        for (BRTMDocModel doc : mDocList) {
            // Removes every page of the document. Removing from a CopyOnWriteArrayList while
            // iterating is allowed, because the loop walks a snapshot.
            if (BRTMUtils.equals(doc.docId, docDelModel.docId)){
                mDocList.remove(doc);
            }
        }

        // 如果是当前正在选中的文档，则滚动到第一篇文档
        if (isCurrentDocDelete && mDocList.size() > 0){
            notifyPageChanged(mDocList.get(0).docId, 0, mDocList.get(0).pageId);
        }

        // Removal leaves gaps in page, so each entry's page is set back to its position.
        for (int i = 0; i < mDocList.size(); i++) {
            mDocList.get(i).page = i;
        }
        kvoOfDocListChange.setParameter(docDelModel.docId);

        // The loop exits right after the removal, so iteration never continues over the changed
        // docList.
        for (BRTMDocumentModel doc : docAllModel.docList) {
            if (BRTMUtils.equals(doc.id, docDelModel.docId)){
                docAllModel.docList.remove(doc);
                break;
            }
        }
    }

    /**
     * Ignores events that are not for a whiteboard, that carry a negative pageId, or that arrive
     * while the list is empty.
     */
    private void handleWhiteboardAdd(BRTMResRoomWhiteboardModel whiteboardModel) {
        if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(whiteboardModel.docId) || whiteboardModel.pageId < 0) {
            return;
        }
        if (BRTMUtils.isEmptyList(mDocList)) {
            return;
        }

        //find the last whiteboard index and add the newly created one after it
        int lastIndex = findLastWhiteboardInList();
        // Entry 0 is used as the template; with whiteboards at the head of the list it is a
        // whiteboard entry. For [wb, wb, docA] lastIndex is 1, so the copy is inserted at position
        // 2 with index 2, and when the list does not start with a whiteboard it goes in at
        // position 1.
        BRTMDocModel whiteboard = BRTMDocModel.copy(mDocList.get(0));
        whiteboard.index = lastIndex + 1;
        whiteboard.docId = whiteboardModel.docId;
        whiteboard.pageId = whiteboardModel.pageId;
        if (!TextUtils.isEmpty(whiteboardBackgroundUrl)) {
            whiteboard.url = whiteboardBackgroundUrl;
        }
        mDocList.add(lastIndex + 1, whiteboard);

        // The insertion shifts every later entry, so all page fields are renumbered.
        for (int i = 0; i < mDocList.size(); i ++) {
            mDocList.get(i).page = i;
        }
        kvoOfDocListChange.setParameter(whiteboardModel.docId);
    }

    /**
     * Removes the entry that matches both docId and pageId, renumbers the list, and suggests a new
     * page through kvoOfPageDelete; currentPageModel itself is not changed here.
     */
    private void handleWhiteboardDelete(BRTMResRoomWhiteboardModel whiteboardModel) {
        //only one page left, do not delete it
        if (mDocList.size() <= 1) {
            return;
        }

        // After the loop, i is the position of the removed entry, or the list size when nothing
        // matched.
        int i = 0;
        for (BRTMDocModel whiteboard : mDocList) {
            if (whiteboard.docId.equals(whiteboardModel.docId) && whiteboard.pageId == whiteboardModel.pageId) {
                mDocList.remove(whiteboard);
                break;
            }
            i ++;
        }

        String currentId = mDocList.get(0).docId;
        int index = 0;
        // Recomputes page as the absolute position and index as the position within each docId
        // run. The count restarts at the first entry of each new docId run.
        for (int j =0; j < mDocList.size(); j ++) {
            final BRTMDocModel doc = mDocList.get(j);
            // Example: deleting pageId 3 from [wb p0, wb p3, wb p7, doc] gives [wb p0, wb p7, doc]
            // with indexes 0, 1, 0.
            if (!currentId.equals(doc.docId)) {
                currentId = doc.docId;
                index = 0;
            }
            doc.page = j;
            doc.index = index;
            index ++;
        }

        kvoOfDocListChange.setParameter(whiteboardModel.docId);
        // Only when the current docId is "0" and the current page is at or after the removed
        // position. With current page 2 and i = 1, newPage is 0; with i = 0 it stays 0.
        if (BRTMUtils.equals(currentPageModel.docId, "0") &&
                currentPageModel.page >= i) {
            int newPage = i == 0 ? 0 : i - 1;
            BRTMResRoomPageChangeModel newPageModel = new BRTMResRoomPageChangeModel();
            newPageModel.docId = currentPageModel.docId;
            newPageModel.page = newPage;
            newPageModel.pageId = mDocList.get(newPage).pageId;
            newPageModel.userId = whiteboardModel.userId;
            kvoOfPageDelete.setParameter(newPageModel);
        }
    }

    /**
     * docAllModel keeps the raw server page and takes pageId only for whiteboards, while the
     * stored and emitted model has its page rewritten to the list position.
     */
    private void handlePageChange(BRTMResRoomPageChangeModel changePageModel){
        docAllModel.page = changePageModel.page;
        docAllModel.docId = changePageModel.docId;
        docAllModel.step = changePageModel.step;
        if (changePageModel.docId.equals(BRTMConstants.WHITEBOARD_DOC_ID)){
            docAllModel.pageId = changePageModel.pageId;
        }
        currentPageModel = changePageModel;
        currentPageModel.page = getPageIndex(currentPageModel);
        kvoOfPageChange.setParameter(changePageModel);
    }

    /**
     * Skips emitting when docId, page and pageId all match the current model. The comparison uses
     * the raw page, but the stored page is the list position computed by getPageIndex from it, so
     * the two may differ.
     */
    private void notifyPageChanged(String docId, int page, int pageId) {
        // The first call, made from handleDocAllRes, can arrive before any page model exists.
        if (currentPageModel == null) {
            currentPageModel = new BRTMResRoomPageChangeModel();
        }

        if (BRTMUtils.equals(currentPageModel.docId, docId) && currentPageModel.page == page && currentPageModel.pageId == pageId) {
            return;
        }

        currentPageModel.docId = docId;
        currentPageModel.pageId = pageId;
        currentPageModel.page = page;
        // page is set from the argument first because getPageIndex reads it to work out the
        // position.
        currentPageModel.page = getPageIndex(currentPageModel);
        kvoOfPageChange.setParameter(currentPageModel);
    }

    /**
     * Called once from the constructor; every subscription goes into compositeDisposable.
     */
    private void subscribe() {
        // Each handler runs on the main thread. This keeps mutations of mDocList and currentPageModel on one thread.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfWhiteboardAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // The list is updated before the document listener is told, so the listener
                    // sees the new page. The listener is looked up on each event because it may be
                    // set or cleared at any time.
                    handleWhiteboardAdd(res);
                    if (getLPSDKContext().getDocumentListener() != null) {
                        getLPSDKContext().getDocumentListener().onWhiteboardPageAdded();
                    }
                }));
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfWhiteboardDel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    handleWhiteboardDelete(res);
                    if (getLPSDKContext().getDocumentListener() != null) {
                        getLPSDKContext().getDocumentListener().onWhiteboardPageDeleted();
                    }
                }));

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfDocAll()
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .subscribe(
                        allRes -> {
                            // The field is replaced before the rebuild, so the page state that
                            // handleDocAllRes reads at its end comes from this same event.
                            docAllModel = allRes;
                            handleDocAllRes(allRes);
                            if (getLPSDKContext().getDocumentListener() != null) {
                                getLPSDKContext().getDocumentListener().onAllDocumentsReceived(allRes);
                            }
                        })
        );

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfDocAdd()
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .subscribe(
                        addRes -> {
                            handleDocAdd(addRes);
                            if (getLPSDKContext().getDocumentListener() != null) {
                                getLPSDKContext().getDocumentListener().onDocumentAdded(addRes);
                            }
                        }));

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfDocDel()
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .subscribe(
                        delRes -> {
                            handleDocDelete(delRes);
                            if (getLPSDKContext().getDocumentListener() != null) {
                                getLPSDKContext().getDocumentListener().onDocumentDeleted(delRes);
                            }
                        }));

        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfDocUpdate()
                .observeOn(AndroidSchedulers.mainThread()) // 主线程
                .subscribe(
                        updateRes -> {
                            handleDocUpdate(updateRes);
                            if (getLPSDKContext().getDocumentListener() != null) {
                                getLPSDKContext().getDocumentListener().onDocumentUpdated(updateRes);
                            }
                        }
                )
        );

        // Page changes reach observers only through kvoOfPageChange; the document listener is not
        // called for them.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfPageChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pageChangeRes -> handlePageChange(pageChangeRes))
        );

        // The handler receives this view model, so ability changes can act on it.
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfRTMAbilitiesChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DocAbilitiesChangeHandler(this)));
    }

    /**
     * Returns null once the request has been sent; the new entry appears only when the server's
     * whiteboard-add event arrives. Example: calls at t=1000 and t=1300 differ by 300 ms, which is
     * under 500, so the second returns error 3003.
     */
    public BRTMError addPageToDocument(String docId) {
        //1 频率限制
        if (System.currentTimeMillis() - lastAddPageTimestamp < WHITEBOARD_OPERATE_COOL_DOWN_DURATION) {
            return BRTMError.getNewError(3003, "\u8c03\u7528\u8fc7\u4e8e\u9891\u7e41");
        }
        // The timestamp is set before the count check, so a call rejected for too many whiteboards
        // still starts a cool-down.
        lastAddPageTimestamp = System.currentTimeMillis();

        //2 校验是否超过最大白板数
        if (getWhiteboardCount() >= MAX_WHITEBOARD_COUNT) {
            return BRTMError.getNewError(3001, "\u8d85\u8fc7\u6700\u5927\u767d\u677f\u6570");
        }

        //3 send to server
        getLPSDKContext().getRoomServer().requestAddWhiteboard();
        return null;
    }

    public void deletePageFromDocument(String docId, int pageId) {
        // A throttled delete returns silently, so the caller cannot tell that it was dropped.
        if (System.currentTimeMillis() - lastDeletePageTimestamp < WHITEBOARD_OPERATE_COOL_DOWN_DURATION) {
            return;
        }
        lastDeletePageTimestamp = System.currentTimeMillis();
        getLPSDKContext().getRoomServer().requestDeleteWhiteboard(pageId);
    }

    public BRTMResRoomDocAllModel getDocAllRes() {
        return docAllModel;
    }

    /**
     * An empty or null docId returns the live list; any other docId returns a new list of that
     * document's entries in list order.
     */
    @Override
    public List<BRTMDocModel> getDocumentList(String docId) {
        if (TextUtils.isEmpty(docId)){
            return mDocList;
        }
        List<BRTMDocModel> docModelList = new ArrayList<>();
        for (BRTMDocModel doc: mDocList){
            if (doc.docId.equals(docId)){
                docModelList.add(doc);
            }
        }
        return docModelList;
    }

    /**
     * Builds the model from docAllModel's recorded state and also replaces currentPageModel, which
     * later notifyPageChanged calls compare against.
     */
    public BRTMResRoomPageChangeModel getInitialPageModel() {
        BRTMResRoomPageChangeModel pageChangeModel = new BRTMResRoomPageChangeModel();
        pageChangeModel.docId = docAllModel.docId;
        pageChangeModel.pageId = docAllModel.pageId;
        pageChangeModel.step = docAllModel.step;
        pageChangeModel.page = docAllModel.page;
        pageChangeModel.page = getPageIndex(pageChangeModel);
        currentPageModel = pageChangeModel;
        return currentPageModel;
    }

    /**
     * Uses the first entry of the document; without an extra model, page and step are 0. Returns
     * null, leaving currentPageModel unchanged, when no entry has the docId.
     */
    public BRTMResRoomPageChangeModel getInitialPageModel(String docId) {
        for (BRTMDocModel mDoc : mDocList) {
            if (mDoc.docId.equals(docId)) {
                final BRTMResRoomPageChangeModel model = new BRTMResRoomPageChangeModel();
                model.docId = docId;
                if (mDoc.docExtraModel != null) {
                    model.page = mDoc.docExtraModel.page;
                    model.step = mDoc.docExtraModel.step;
                    if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
                        model.pageId = docAllModel.pageId;
                    }
                } else {
                    model.page = 0;
                    model.step = 0;
                }
                model.page = getPageIndex(model);
                currentPageModel = model;
                return model;
            }
        }
        return null;
    }

    /**
     * create a Observable<String>
     * when documents count changed, this observable will be emitted
     * @return Observable<String>
     */
    public Observable<String> getObservableOfDocListChange() {
        // Each call builds a new observable from the subject that handleDocAdd, handleDocAllRes,
        // handleDocDelete and the whiteboard handlers feed.
        return kvoOfDocListChange.newObservableOfParameterChanged().toObservable();
    }

    /**
     * create a Observable<String>
     * when a json command response received, this observable will be emitted
     *
     * @return Observable<String>
     * commandName
     */
    public Observable<String> getObservableOfJSCommandNotifier() {
        // Passed straight through from the room server; no subject here backs it.
        return getLPSDKContext().getRoomServer().getObservableOfJSCommandNotifier();
    }

    /**
     * create a Observable<BRTMResRoomPageChangeModel>
     * when a page is changed, this observable will emit
     *
     * @return Observable<BRTMResRoomPageChangeModel>
     */
    public Observable<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        return kvoOfPageChange.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Fed only by handleWhiteboardDelete, with the suggested page after a whiteboard page at or
     * before the current one is removed.
     */
    public Observable<BRTMResRoomPageChangeModel> getObservableOfPageDelete() {
        return kvoOfPageDelete.newObservableOfParameterChanged().toObservable();
    }

    /**
     * Nothing in this class reads the value except this getter.
     */
    public float getWhiteboardAspectRation() {
        return whiteboardAspectRation;
    }

    public ImageView.ScaleType getWhiteboardScaleType() {
        return whiteboardScaleType;
    }

    /**
     * The local list changes only when the server's document-delete event comes back.
     */
    @Override
    public void requestDocumentDelete(String docId) {
        getLPSDKContext().getRoomServer().requestDocDelete(docId);
    }

    /**
     * There is no switch to the main thread here, so the callback runs on whatever thread the
     * web-server observable emits on.
     */
    @Override
    public void requestDocumentRemark(String docId, IBRTMResponseCallback<BRTMRemarkInfoModel> callback) {
        compositeDisposable
                .add(getLPSDKContext().getBrtmWebServer().requestDocumentRemark(docId, getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken())
                        .subscribe(callback::onResponse, new RemarkErrorForwarder(callback)));
    }

    @Override
    public void requestDocumentTransferProgress(String fileId, IBRTMResponseCallback<BRTMDocTranslateProgressModel> callback) {
        compositeDisposable
                .add(getLPSDKContext().getBrtmWebServer()
                        .requestTransferProgress(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken(), fileId)
                        .subscribe(new TranslateProgressCallback(fileId, callback), new TranslateErrorForwarder(callback)));
    }

    @Override
    public void requestTransferredDocument(BRTMUploadDocModel uploadDocModel, IBRTMResponseCallback<BRTMDocumentModel> callback) {
        // Images skip server-side conversion: a one-page, non-document model is built and sent
        // directly. The callback fires as soon as the request is sent, and the entry itself
        // arrives later through the doc-add event.
        if (BRTMUtils.isImageFile(uploadDocModel.fext)) {
            //图片类型则特殊处理，作为文档添加进文档列表
            final BRTMDocumentModel documentModel = new BRTMDocumentModel();
            documentModel.number = String.valueOf(uploadDocModel.fileId);
            documentModel.ext = uploadDocModel.fext;
            documentModel.name = uploadDocModel.name;

            final BRTMDocumentModel.BRTMDocPageInfoModel pageInfoModel = new BRTMDocumentModel.BRTMDocPageInfoModel();
            pageInfoModel.width = uploadDocModel.width;
            pageInfoModel.height = uploadDocModel.height;
            pageInfoModel.totalPages = 1;
            pageInfoModel.urlPrefix = uploadDocModel.url;
            pageInfoModel.isDoc = false;
            // An image has a single page, so its page url equals the upload url.
            pageInfoModel.url = pageInfoModel.urlPrefix;

            documentModel.pageInfoModel = pageInfoModel;
            getLPSDKContext().getRoomServer().requestDocAdd(documentModel);
            callback.onResponse(documentModel);
        } else {
            // Other files fetch their converted page images first; DocUploadHandler then handles
            // the result on the main thread.
            compositeDisposable.add(getLPSDKContext().getBrtmWebServer()
                    .requestDocumentImages(getLPSDKContext().getRoomInfo().roomId, getLPSDKContext().getRoomToken(), String.valueOf(uploadDocModel.fileId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DocUploadHandler(this, uploadDocModel, callback),
                            new DocErrorForwarder(callback)));
        }
    }

    public void sendJsCommand(String command) {
        // The command string is parsed into a JSON object before it is sent.
        getLPSDKContext().getRoomServer().sendRequest(BRTMJsonUtils.toJsonObject(command));
    }

    @Override
    public void setLaserBitmap(Bitmap bitmap) {
        // The bitmap is stored in a static field, so it is shared by every instance.
        BRTMConstants.LASER_BITMAP = bitmap;
    }

    @Override
    public void setWhiteboardAspectRation(float whiteboardAspectRation) {
        this.whiteboardAspectRation = whiteboardAspectRation;
    }

    @Override
    public void setWhiteboardBackgroundImageUrl(final String url) {
        // Affects only whiteboard entries built afterwards, in handleDocAllRes or
        // handleWhiteboardAdd.
        whiteboardBackgroundUrl = url;
    }

    @Override
    public void setWhiteboardScaleType(ImageView.ScaleType whiteboardScaleType) {
        this.whiteboardScaleType = whiteboardScaleType;
    }

    @Override
    public BRTMError uploadDocument(String filePath, boolean isDynamicPPT, HttpCallback callback) {
        final File file = new File(filePath);
        if (!file.exists()){
            return new BRTMError(4000, "\u6587\u4ef6\u8def\u5f84\u975e\u6cd5");
        }

        if (isDynamicPPT) {
            if (!BRTMUtils.checkAnimFilePathValid(filePath)) {
                return new BRTMError(2001, "\u52a8\u6548\u6587\u6863\u4e0d\u652f\u6301\u6b64\u683c\u5f0f");
            }
        } else {
            if (!BRTMUtils.checkStaticFilePathValid(filePath)) {
                return new BRTMError(2002, "\u9759\u6001\u6587\u6863\u4e0d\u652f\u6301\u6b64\u683c\u5f0f");
            }
        }

        // The image flag comes from the file path and is sent with the upload request.
        final boolean isImage = BRTMUtils.isImageFile(filePath);
        compositeDisposable.add(getLPSDKContext().getBrtmWebServer()
                .requestUploadDocumentWithProgress(getLPSDKContext().getRoomToken(), filePath, isDynamicPPT, isImage)
                .subscribe(uploadDocResponse -> callback.onResponse(uploadDocResponse), new RxErrorHandler(callback)));
        return null;
    }
}
