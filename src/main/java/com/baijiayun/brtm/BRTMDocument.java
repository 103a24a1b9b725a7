/*
 * Connects the app to one room document by choosing a page controller: a static whiteboard
 * controller, or an animated-slide presenter when enabled, supported by the API level, and when
 * some page of the document has a pptUrl. init must run first, because it fetches the document
 * view model, resolves the page list, builds the controller and subscribes to the list-change,
 * page-change and page-delete streams. Most public methods delegate to the controller. Shapes
 * drawn in the controller return through the ShapeSyncListener methods, which map the view's page
 * to a document id and page number before sending them to the shape view model. destroy stops the
 * controller and the subscriptions.
 */
package com.baijiayun.brtm;

import android.content.Context;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.util.ShapeUtils;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;

import java.util.ArrayList;
import java.util.List;

public class BRTMDocument implements IBRTMDocument, ShapeSyncListener {
    /**
     * Holds the three subscriptions made in init and is disposed in destroy.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private Context context;
    /**
     * Kept here so getShapeType answers without asking the controller.
     */
    private BRTMConstants.ShapeType currentShapeType = BRTMConstants.ShapeType.Doodle;
    private String docId;
    /**
     * Pages of docId as known by the view model; replaced on each list change and handed to the
     * controller through setDocuments.
     */
    private List<BRTMDocModel> docList = new ArrayList();
    /**
     * Starts as STATIC, but the first updatePPTView builds a controller whatever the value,
     * because pageController is null then.
     */
    private BRTMDocumentType documentViewType = BRTMDocumentType.STATIC;
    private BRTMDocumentViewModel documentVM;
    /**
     * Read only inside updatePPTView, so changing it after init takes effect on the next list
     * change.
     */
    private boolean enableAnimPPT = true;
    private PageController pageController;
    private BRTMSDKContextImpl sdkContext;

    /**
     * Only stores references; pageController stays null until init, so delegating methods must not
     * be called earlier.
     */
    public BRTMDocument(Context context, BRTMSDKContextImpl sdkContext) {
        this.sdkContext = sdkContext;
        this.context = context;
    }

    /**
     * Linear search matching both document id and page index; returns null when nothing matches,
     * which makes the shape senders drop the shape. docId must not be null.
     */
    private BRTMDocModel getDocModel(String docId, int pageIndex) {
        for (BRTMDocModel doc : this.docList) {
            if (docId.equals(doc.docId) && doc.index == pageIndex) {
                return doc;
            }
        }
        return null;
    }

    private BRTMDocumentType getTargetPPTViewType() {
        // API levels below 21 always get the static controller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return BRTMDocumentType.STATIC;
        }
        // With enableAnimPPT true and any matching page carrying a pptUrl, the result is ANIMATED;
        // any other case gives STATIC.
        return (!this.enableAnimPPT || !didRoomContainsAnimPPT()) ? BRTMDocumentType.STATIC : BRTMDocumentType.ANIMATED;
    }

    private void initPPT(BRTMDocumentType targetType) {
        if (targetType == BRTMDocumentType.STATIC) {
            this.pageController = new WhiteboardPageController(this.context, this.sdkContext);
            // Only the static controller receives the default and backup picture hosts from the
            // partner config.
            this.pageController.setDomainMapping(this.sdkContext.getPartnerConfig().defaultPicHost, this.sdkContext.getPartnerConfig().backupPicHosts);
        } else {
            this.pageController = new AnimPPTPresenter(this.context, this.sdkContext, this.docId);
        }
        // Registering this object first routes the new controller's drawn shapes back through
        // sendShape and the related methods.
        this.pageController.setShapeSyncListener(this);
        this.pageController.setDocuments(this.docList);
        // An initial page is applied only when it belongs to this document, so a fresh controller
        // opens on the room's current page instead of the first.
        BRTMResRoomPageChangeModel pageChange = this.documentVM.getInitialPageModel(this.docId);
        if (pageChange != null && pageChange.docId.equals(this.docId)) {
            // Logged at error level, which BRTMLogger prints only when logging is enabled.
            BRTMLogger.e("initPPT " + pageChange.docId + ", " + pageChange.page);
            this.pageController.applyPageChange(pageChange);
        }
    }

    /**
     * A new controller is built only on first use or when the view type changes, the old one then
     * destroyed; otherwise the existing one just gets the new list.
     */
    private void updatePPTView() {
        BRTMDocumentType targetType = getTargetPPTViewType();
        if (this.pageController == null) {
            initPPT(targetType);
        } else if (targetType != this.documentViewType) {
            this.pageController.destroy();
            initPPT(targetType);
        } else {
            this.pageController.setDocuments(this.docList);
        }
        // Recorded after the build so the next call compares against the type actually in use.
        this.documentViewType = targetType;
    }

    @Override
    public BRTMError addPageToDocument(String docId) {
        // Only the whiteboard document accepts new pages; any other id returns error 2003.
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            return this.documentVM.addPageToDocument(docId);
        }
        return new BRTMError(2003, "docId非法");
    }

    @Override
    public void clearAllShapes() {
        this.pageController.eraseAllShapes();
    }

    @Override
    public void clearSelectedShapes() {
        this.pageController.eraseSelectedShape();
    }

    @Override
    public BRTMError deletePageFromDocument(String docId, int pageIndex) {
        if (!BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            return new BRTMError(2003, "docId非法");
        }
        List<BRTMDocModel> docModelList = this.documentVM.getDocumentList(docId);
        // Example: with 3 pages, index 3 returns 2000; with 1 page, index 0 returns 3002;
        // otherwise the page is deleted by the pageId at that position.
        if (pageIndex < 0 || pageIndex >= docModelList.size()) {
            return new BRTMError(2000, "下标越界");
        } else if (docModelList.size() == 1) {
            return new BRTMError(3002, "最后一页，不允许删除");
        } else {
            this.documentVM.deletePageFromDocument(docId, docModelList.get(pageIndex).pageId);
            return null;
        }
    }

    @Override
    public void destroy() {
        this.context = null;
        this.documentVM = null;
        if (this.pageController != null) {
            this.pageController.destroy();
        }
        // Disposing ends the list, page-change and page-delete subscriptions made in init.
        this.compositeDisposable.dispose();
    }

    public boolean didRoomContainsAnimPPT() {
        // Reloads the list when it is empty, which needs documentVM and so works only after init.
        if (BRTMUtils.isEmptyList(this.docList)) {
            this.docList = this.documentVM.getDocumentList(this.docId);
        }
        if (BRTMUtils.isEmptyList(this.docList)) {
            return false;
        }
        for (BRTMDocModel doc : this.docList) {
            // An empty docId matches pages of any document.
            if ((TextUtils.isEmpty(this.docId) || this.docId.equals(doc.docId)) && !TextUtils.isEmpty(doc.pptUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void eraseShape(Shape shapeToErase, String docId, int page) {
        // Only the shape id and its document and page are sent for an erase; the final false is
        // passed to the shape view model unchanged.
        BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
        model.docId = docId;
        model.page = page;
        model.shapeId = shapeToErase.id;
        this.sdkContext.getShapeVM().eraseShape(model, false);
    }

    @Override
    public int getCurrentPageIndex() {
        return this.pageController.getCurrentPageIndex();
    }

    @Override
    public String getDocumentId() {
        return this.docId;
    }

    @Override
    public BRTMDocumentType getDocumentType() {
        // Reflects the type chosen by the most recent updatePPTView.
        return this.documentViewType;
    }

    @Override
    public Bitmap getScreenshotOfAllShape() {
        return this.pageController.getScreenshotOfAllShape();
    }

    @Override
    public BRTMConstants.ShapeType getShapeType() {
        return this.currentShapeType;
    }

    @Override
    public int getTotalPage() {
        return this.pageController.getTotalPage();
    }

    @Override
    public View getView() {
        return this.pageController.getView();
    }

    @Override
    public BRTMError goToPage(int index) {
        return this.pageController.goToPage(index);
    }

    @Override
    public void init(String docId) {
        this.docId = docId;
        this.documentVM = this.sdkContext.getDocumentVM();
        this.docList = this.documentVM.getDocumentList(this.docId);
        // With no documents in the room yet, the view starts empty and fills in on the list change.
        if (BRTMUtils.isEmptyList(this.docList) && !BRTMUtils.isEmptyList(this.documentVM.getDocAllRes().docList)) {
            // Falls back to the first document in the room's full resource list and reloads the
            // pages for that id.
            this.docId = this.documentVM.getDocAllRes().docList.get(0).id;
            this.docList = this.documentVM.getDocumentList(this.docId);
        }
        updatePPTView();
        // List changes are filtered to this document and handled on the main thread,
        // then the view is rebuilt.
        this.compositeDisposable.add(this.documentVM.getObservableOfDocListChange().filter(s -> TextUtils.isEmpty(this.docId) || this.docId.equals(s)).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            this.docList = this.documentVM.getDocumentList(this.docId);
            updatePPTView();
            if (this.sdkContext.getDocumentListener() != null) {
                // The listener hears about the change after the controller has been rebuilt or
                // updated, and receives the changed document id.
                this.sdkContext.getDocumentListener().onDocumentListChanged(s);
            }
        }));
        // Page changes apply only in static mode, for this document, when PageChangePredicate
        // passes, and when another user made them. The STATIC filter is what makes the cast below
        // hold. Unlike the other two streams, this one has no observeOn, so it runs on the thread
        // that emits.
        this.compositeDisposable.add(this.documentVM.getObservableOfPageChange().filter(model -> this.documentViewType == BRTMDocumentType.STATIC).filter(model -> TextUtils.isEmpty(this.docId) || this.docId.equals(model.docId)).filter((io.reactivex.functions.Predicate<BRTMResRoomPageChangeModel>) new internal.room.callbacks.PageChangePredicate(this)).filter(model -> !BRTMUtils.equals(model.userId, this.sdkContext.getCurrentUser().getUserId())).subscribe(model -> {
            ((WhiteboardPageController) this.pageController).goToPageAndNotify(model.page, false);
        }));
        // Page deletes apply only in static mode, like page changes; the cast depends on the
        // STATIC check.
        this.compositeDisposable.add(this.documentVM.getObservableOfPageDelete().filter(model -> this.documentViewType == BRTMDocumentType.STATIC).filter(model -> TextUtils.isEmpty(this.docId) || this.docId.equals(model.docId)).observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
            // Tells the controller whether the current user made the delete.
            boolean isCurrentUser = BRTMUtils.equals(model.userId, this.sdkContext.getCurrentUser().getUserId());
            ((WhiteboardPageController) this.pageController).goToPageAndNotify(model.page, isCurrentUser);
        }));
    }

    @Override
    public void laserShapeUpdate(Shape shapeToUpdate, BRTMWhiteboardViewInfo viewInfo) {
        // A null shape is ignored.
        if (shapeToUpdate != null) {
            String docId = "";
            int pageId = 0;
            // Relative pages carry their own doc and page; otherwise the page is found as in
            // sendShape, the pageId on document "0".
            if (viewInfo.useRelativePage) {
                docId = viewInfo.docId;
                pageId = viewInfo.pageOfCurrentDoc;
            } else {
                BRTMDocModel docModel = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
                if (docModel == null) {
                    return;
                }
                // Unlike sendShape, the page for the whiteboard document is taken straight from
                // the model's pageId. Example: a whiteboard page at index 2 with pageId 7 sends
                // page 7, while page index 2 of another document sends 2.
                pageId = BRTMConstants.WHITEBOARD_DOC_ID.equals(docModel.docId) ? docModel.pageId : docModel.index;
                docId = docModel.docId;
            }
            BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
            model.shape = BRTMShapeConverter.getModelFromShape(shapeToUpdate, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, 1);
            model.docId = docId;
            model.page = pageId;
            // Conversion always runs, but only a LaserShape is sent; other shape types are
            // dropped.
            if (shapeToUpdate instanceof LaserShape) {
                this.sdkContext.getShapeVM().requestShapeLaserUpdate(model);
            }
        }
    }

    @Override
    public BRTMError pageStepBackward() {
        return this.pageController.pageStepBackward();
    }

    @Override
    public BRTMError pageStepForward() {
        return this.pageController.pageStepForward();
    }

    @Override
    public void sendShape(Shape shapeToSend, BRTMWhiteboardViewInfo viewInfo) {
        String docId;
        int pageId;
        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageId = viewInfo.pageOfCurrentDoc;
        } else {
            BRTMDocModel docModel = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
            if (docModel == null) {
                return;
            }
            pageId = docModel.index;
            docId = docModel.docId;
        }
        BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
        // The last argument is 0 for a DoodleShape and 1 for any other shape.
        model.shape = BRTMShapeConverter.getModelFromShape(shapeToSend, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, shapeToSend instanceof DoodleShape ? 0 : 1);
        model.docId = docId;
        // Whiteboard pages are sent by pageId, other documents by index. Example: index 2 on the
        // whiteboard sends docList.get(2).pageId, so docList positions must line up with page
        // indexes. Relative pages send pageOfCurrentDoc as given.
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            if (viewInfo.useRelativePage) {
                model.page = viewInfo.pageOfCurrentDoc;
            } else {
                model.page = this.docList.get(pageId).pageId;
            }
        } else {
            model.page = pageId;
        }
        // The dash type is not carried by the converter, so it is copied onto the converted model.
        model.shape.dashType = viewInfo.dashType;
        this.sdkContext.getShapeVM().requestShapeAdd(model, viewInfo.hasAppend);
    }

    @Override
    public void sendShapeAppend(Shape shapeToSend, BRTMWhiteboardViewInfo viewInfo, int index) {
        String docId;
        int pageId;
        if (viewInfo.useRelativePage) {
            docId = viewInfo.docId;
            pageId = viewInfo.pageOfCurrentDoc;
        } else {
            BRTMDocModel docModel = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
            if (docModel == null) {
                return;
            }
            pageId = docModel.index;
            docId = docModel.docId;
        }
        BRTMResRoomShapeSingleModel model = new BRTMResRoomShapeSingleModel();
        // Appended segments always convert with 0, whatever the shape type.
        model.shape = BRTMShapeConverter.getModelFromShape(shapeToSend, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, 0);
        model.docId = docId;
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            if (viewInfo.useRelativePage) {
                model.page = viewInfo.pageOfCurrentDoc;
            } else {
                model.page = this.docList.get(pageId).pageId;
            }
        } else {
            model.page = pageId;
        }
        // isEnd and index mark where this segment falls in the append sequence.
        model.shape.isEnd = viewInfo.isEnd;
        model.shape.index = index;
        this.sdkContext.getShapeVM().requestShapeAppend(model);
    }

    @Override
    public void sendText(String text, String shapeId) {
        this.pageController.sendText(text, shapeId);
    }

    @Override
    public void sendTextComplete() {
        this.pageController.sendTextComplete();
    }

    @Override
    public void setAnimatedDocumentEnable(boolean enableAnimDoc) {
        this.enableAnimPPT = enableAnimDoc;
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.pageController.setMaxPage(maxPage);
    }

    @Override
    public void setPageChangeInSync(boolean isSync) {
        this.pageController.setPageChangeInSync(isSync);
    }

    @Override
    public void setPaintColor(int color) {
        this.pageController.setPaintColor(color);
    }

    @Override
    public void setPaintTextBold(boolean isBold) {
        // Bold and italic are stored as static ShapeUtils flags, shared by every document instead
        // of being passed to the controller.
        ShapeUtils.isFontWeight = isBold;
    }

    @Override
    public void setPaintTextItalic(boolean isItalic) {
        ShapeUtils.isFontItalic = isItalic;
    }

    @Override
    public void setPaintTextSize(int size) {
        this.pageController.setPaintTextSize(size);
    }

    @Override
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode mode) {
        this.pageController.setShapeOperateMode(mode);
    }

    @Override
    public void setShapeStrokeWidth(float strokeWidth) {
        this.pageController.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        this.currentShapeType = shapeType;
        this.pageController.setShapeType(this.currentShapeType);
    }

    @Override
    public void setShowShapeAuthor(boolean wantShow) {
        this.pageController.setShapeFillEnabled(wantShow);
    }

    @Override
    public void setUserScrollEnable(boolean isEnable) {
        this.pageController.setUserScrollEnable(isEnable);
    }

    @Override
    public void setZoomEnable(boolean isEnable) {
        this.pageController.setZoomEnable(isEnable);
    }

    /**
     * A null list is ignored.
     */
    @Override
    public void shapeUpdate(List<Shape> shapesToUpdate, BRTMWhiteboardViewInfo viewInfo) {
        if (shapesToUpdate != null) {
            String docId = "";
            int pageId = 0;
            if (viewInfo.useRelativePage) {
                docId = viewInfo.docId;
                pageId = viewInfo.pageOfCurrentDoc;
            } else {
                BRTMDocModel docModel = getDocModel(viewInfo.docId, viewInfo.pageOfCurrentDoc);
                if (docModel == null) {
                    return;
                }
                // Here the page is always the index, even on the whiteboard, unlike sendShape.
                pageId = docModel.index;
                docId = docModel.docId;
            }
            BRTMResRoomShapeMultipleModel model = new BRTMResRoomShapeMultipleModel();
            List<BRTMShapeModel> shapeModelList = new ArrayList<>();
            for (Shape shape : shapesToUpdate) {
                shapeModelList.add(BRTMShapeConverter.getModelFromShape(shape, viewInfo.viewWidth, viewInfo.viewHeight, viewInfo.offsetWidth, viewInfo.offsetHeight, 1));
            }
            model.shapeList = shapeModelList;
            model.docId = docId;
            model.page = pageId;
            this.sdkContext.getShapeVM().requestShapeUpdate(model);
        }
    }
}
