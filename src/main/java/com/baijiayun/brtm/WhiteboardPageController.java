/*
 * Drives a ViewPager2 whose WhiteboardPagerAdapter shows one WhiteboardView per document page,
 * keeping its own copy of the documents so page indices match pager positions. The pager callback
 * keeps currentPageIndex current; a drag, a step or goToPage raises notifyServerOnChange first, so
 * the next selection sends a page-change request to the room server when pageChangeInSync is on,
 * while the document listener hears of every in-range selection. Drawing and gesture settings pass
 * to the adapter, and erasing goes through the SDK's shape view model. setDocuments must run
 * before paging can succeed, and destroy must come last.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;

import java.util.ArrayList;
import java.util.List;

public class WhiteboardPageController implements PageController {
    private Context context;
    private ViewPager2 viewPager;
    private BRTMSDKContextImpl sdkContext;
    private WhiteboardPagerAdapter adapter;
    /**
     * Pager position of the shown page; it can point past the document list (for example 0 with no
     * documents), so readers check it against documents.size() first.
     */
    private int currentPageIndex;
    /**
     * Replaced wholesale by setDocuments; the adapter gets the same entries, so one pager position
     * indexes both lists alike.
     */
    private List<BRTMDocModel> documents = new ArrayList<>();
    /**
     * 是否通知服务器翻页
     */
    private boolean notifyServerOnChange = false;
    /**
     * 翻页是否同步
     */
    private boolean pageChangeInSync = true;
    /**
     * 最大页数
     */
    private int maxPage = Integer.MAX_VALUE - 1;
    /**
     * 用户是否能手动滑动切换图片（不包括代码引发）
     */
    private boolean userScrollEnabled = true;

    /**
     * The pager is built at once, so getView returns a ready view even before any documents are
     * set.
     */
    public WhiteboardPageController(Context context, BRTMSDKContextImpl sdkContext) {
        this.context = context;
        this.sdkContext = sdkContext;
        initViewPager();
    }

    private void initViewPager() {
        adapter = new WhiteboardPagerAdapter(sdkContext);
        // Stable ids are each document's page number (see the adapter's getItemId), so documents
        // in one list need distinct page numbers.
        adapter.setHasStableIds(true);
        viewPager = new ViewPager2(context);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Only a user drag marks the coming selection as one the server must hear of;
                // other scroll states leave the flag alone.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    notifyServerOnChange = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Recorded before the bounds check so getCurrentPageIndex follows the pager even
                // on a position with no document.
                currentPageIndex = position;
                if (position >= documents.size()) {
                    return;
                }
                notifyPageSelected();
                // Cleared after each reported selection, so a later move from applyPageChange is
                // not sent back to the server unless a drag or step sets the flag again.
                notifyServerOnChange = false;
            }
        });
    }

    /**
     * 通知服务器翻页和通知外界翻页
     */
    private void notifyPageSelected() {
        // The whiteboard document is addressed by pageId and every other document by page number;
        // a document page with page 3 sends 3, while a whiteboard page sends its pageId.
        BRTMResRoomPageChangeModel pageChangeModel = BRTMResRoomPageChangeModel.convert(documents.get(currentPageIndex));
        if (pageChangeInSync && notifyServerOnChange) {
            sdkContext.getRoomServer().requestPageChange(pageChangeModel.docId, BRTMConstants.WHITEBOARD_DOC_ID.equals(pageChangeModel.docId) ? pageChangeModel.pageId : pageChangeModel.page);
        }
        // The listener is optional and is told of every in-range selection, whether or not the
        // server was.
        if (sdkContext.getDocumentListener() != null) {
            sdkContext.getDocumentListener().onPageSelected(pageChangeModel);
        }
    }

    @Override
    public void eraseAllShapes() {
        // With no page shown there is nothing to erase.
        if (currentPageIndex >= documents.size()) {
            return;
        }
        BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
        model.docId = documents.get(currentPageIndex).docId;
        // Same addressing as notifyPageSelected, taken from the document model: the whiteboard by
        // pageId, other documents by their index.
        model.page = BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId) ? documents.get(currentPageIndex).pageId : documents.get(currentPageIndex).index;
        sdkContext.getShapeVM().eraseAllShapes(model);
    }

    @Override
    public void destroy() {
        // sdkContext is null after this, so destroy must be the last call on the controller; views
        // bound later get no shape listener.
        adapter.clearShapeListener();
        sdkContext = null;
        context = null;
    }

    @Override
    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    @Override
    public Bitmap getScreenshotOfAllShape() {
        // The adapter tags each bound view with its position, so this finds the current page's
        // view; while that page is not bound the lookup gives null and null is returned.
        WhiteboardView whiteboardView = (WhiteboardView) viewPager.findViewWithTag(currentPageIndex);
        if (whiteboardView != null) {
            return whiteboardView.getShapeScreenshot();
        }
        return null;
    }

    @Override
    public int getTotalPage() {
        return documents.size();
    }

    @Override
    public BRTMError goToPage(int pageIndex) {
        return goToPageAndNotify(pageIndex, true);
    }

    @Override
    public BRTMError pageStepBackward() {
        // Only the lower edge is checked, since stepping back cannot pass maxPage; from index 0
        // this returns error 2004 without moving.
        if (currentPageIndex - 1 < 0 || documents.size() <= 0) {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        }
        // Raised before moving so the resulting onPageSelected reports the change to the server.
        notifyServerOnChange = true;
        viewPager.setCurrentItem(currentPageIndex - 1);
        return null;
    }

    @Override
    public BRTMError pageStepForward() {
        // maxPage is the last allowed zero-based index: with 10 documents and maxPage 4 the limit
        // is min(10, 5) = 5, so stepping from index 4 fails. The default of Integer.MAX_VALUE - 1
        // keeps maxPage + 1 from overflowing.
        if (currentPageIndex + 1 >= Math.min(documents.size(), maxPage + 1)) {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        }
        notifyServerOnChange = true;
        viewPager.setCurrentItem(currentPageIndex + 1);
        return null;
    }

    @Override
    public void sendText(String text, String shapeId) {
        // Text goes only to the current page's view; nothing happens while that page is not bound.
        WhiteboardView whiteboardView = (WhiteboardView) viewPager.findViewWithTag(currentPageIndex);
        if (whiteboardView != null) {
            whiteboardView.sendText(text, shapeId);
        }
    }

    @Override
    public void sendTextComplete() {
        WhiteboardView whiteboardView = (WhiteboardView) viewPager.findViewWithTag(currentPageIndex);
        if (whiteboardView != null) {
            whiteboardView.sendTextComplete();
        }
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    public void setPageChangeInSync(boolean pageChangeInSync) {
        this.pageChangeInSync = pageChangeInSync;
    }

    @Override
    public void setPaintColor(int paintColor) {
        adapter.setPaintColor(paintColor);
    }

    @Override
    public void setPaintTextSize(int paintTextSize) {
        adapter.setPaintTextSize(paintTextSize);
    }

    /**
     * 设置图形操作模式，非 Normal 模式下禁止手动滑动翻页。
     *
     * @param shapeOperateMode 图形操作模式
     */
    @Override
    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
        adapter.setShapeOperateMode(shapeOperateMode);
        if (userScrollEnabled) {
            // Swiping stays on only in Normal mode, and only while the user-scroll setting allows
            // it.
            viewPager.setUserInputEnabled(shapeOperateMode == BRTMConstants.ShapeOperateMode.Normal);
        } else {
            // 禁用手动滑动
            viewPager.setUserInputEnabled(false);
        }
    }

    @Override
    public void setShapeStrokeWidth(float strokeWidth) {
        adapter.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        // Picking a shape type also switches to shape mode, which turns swiping off. The mode goes
        // first, as a mode change drops the adapter's shape type.
        setShapeOperateMode(BRTMConstants.ShapeOperateMode.ShapeMode);
        adapter.setShapeType(shapeType);
    }

    @Override
    public void setUserScrollEnable(boolean scrollEnable) {
        // Remembered so a later setShapeOperateMode does not turn swiping back on against this
        // setting.
        userScrollEnabled = scrollEnable;
        viewPager.setUserInputEnabled(scrollEnable);
    }

    @Override
    public void setZoomEnable(boolean zoomEnable) {
        adapter.setZoomEnabled(zoomEnable);
    }

    @Override
    public void eraseSelectedShape() {
        WhiteboardView whiteboardView = (WhiteboardView) viewPager.findViewWithTag(currentPageIndex);
        if (whiteboardView != null) {
            String selectedId = whiteboardView.getSelectedShapeId();
            // Nothing is erased when no shape is selected.
            if (TextUtils.isEmpty(selectedId)) {
                return;
            }
            BRTMResRoomShapeDelModel model = new BRTMResRoomShapeDelModel();
            // Document id and page come from the bound view itself, not from the documents list.
            model.docId = whiteboardView.getDocId();
            model.page = whiteboardView.getPage();
            model.shapeId = selectedId;
            sdkContext.getShapeVM().eraseShape(model);
        }
    }

    @Override
    public void setDomainMapping(String cdnHost, List<String> hostList) {
        adapter.setDomainMapping(cdnHost, hostList);
    }

    public BRTMError goToPageAndNotify(int pageIndex, boolean notifyServer) {
        // maxPage is an inclusive index here too; index 5 with maxPage 5 and 6 documents is
        // accepted.
        if (pageIndex >= 0 && pageIndex < documents.size() && pageIndex <= maxPage) {
            // With notifyServer false a resulting selection still reaches the document listener,
            // but no server request is made.
            notifyServerOnChange = notifyServer;
            viewPager.setCurrentItem(pageIndex);
            // 目标页与当前第 0 页相同时，手动通知页面选中
            if (pageChangeInSync && notifyServer && (currentPageIndex == pageIndex && currentPageIndex == 0)) {
                notifyPageSelected();
            }
            return null;
        } else {
            return new BRTMError(2004, "下标越界或者超过最大页码");
        }
    }

    @Override
    public void applyPageChange(BRTMResRoomPageChangeModel pageChangeModel) {
        if (pageChangeModel != null) {
            // The model's page number is used as the pager position directly, without smooth
            // scrolling and without a range check against the documents.
            viewPager.setCurrentItem(pageChangeModel.page, false);
            // Recorded here as well, so the index is set even if the pager raises no selection for
            // this move.
            currentPageIndex = pageChangeModel.page;
        }
    }

    @Override
    public View getView() {
        return viewPager;
    }

    @Override
    public void setDocuments(List<BRTMDocModel> documents) {
        this.documents.clear();
        // Entries are copied into the controller's own list; the adapter keeps a second copy and
        // rebinds all pages.
        this.documents.addAll(documents);
        adapter.setDocuments(documents);
    }

    @Override
    public void setShapeFillEnabled(boolean shapeFillEnabled) {
        adapter.setShapeFillEnabled(shapeFillEnabled);
    }

    @Override
    public void setShapeSyncListener(ShapeSyncListener shapeSyncListener) {
        adapter.setShapeSyncListener(shapeSyncListener);
    }
}
