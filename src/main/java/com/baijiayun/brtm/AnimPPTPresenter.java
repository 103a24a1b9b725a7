/*
 * Shows an animated slide document as a web page with a drawing whiteboard stacked on top of it.
 * The constructor builds the web view, its AnimatedPPTPresenter controller (with this class set as
 * its listener) and the whiteboard, places them in one FrameLayout that getView returns, then
 * loads the player URL. onPageChangeStarted and onPageChangeEnd bracket each change. The first
 * clears the whiteboard on a new page. The second records the page, lays out the whiteboard, tells
 * the document listener and requests the page's shapes. Navigation goes out as commands to the web
 * view, and drawing settings pass straight to the whiteboard.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.doc.BRTMAnimPPTPageChangeEndModel;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.ppt.listener.BRTMAnimPPTListener;
import com.baijiayun.brtm.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AnimPPTPresenter implements PageController, BRTMAnimPPTListener {

	private AnimPPTWebView webView;

	private FrameLayout container;

	private WhiteboardView whiteboardView;

	private Context context;

	private String docId;

	private AnimatedPPTPresenter pptController;

	/**
	 * Read only when loadPPTUrl builds the URL, so a change takes effect only on a later load.
	 */
	private boolean canPage = true;

	private boolean whiteboardDisabled = false;

	/**
	 * Private copy of the list from setDocuments; requestCurrentPageShapes indexes it by page, and
	 * its size is the total page count.
	 */
	private List<BRTMDocModel> docModels = new ArrayList<>();
	/**
	 * Upper bound checked by goToPage; Integer.MAX_VALUE lets every page through until setMaxPage
	 * lowers it.
	 */
	private int maxPage = Integer.MAX_VALUE;

	private BRTMShapeViewModel shapeVM;

	/**
	 * Page size in pixels, with the margins below that center it. Written by onPageChangeEnd and
	 * compared in onPageSizeChanged, so the layout is redone only when something differs.
	 */
	private int pageWidth;
	private int pageHeight;

	/**
	 * Last event from onPageChangeEnd. While it is null, getCurrentPageIndex returns 0 and
	 * eraseAllShapes does nothing.
	 */
	private BRTMAnimPPTPageChangeEndModel currentPageChange;

	private int topMargin = 0;
	private int leftMargin = 0;

	/**
	 * Step flags from the last page-change end, cleared when a new page starts. pageStepForward
	 * and pageStepBackward use them to choose between a step and a whole page.
	 */
	private boolean hasNextStep;
	private boolean hasPrevStep;

	private BRTMSDKContextImpl sdkContext;

	public AnimPPTPresenter(Context context, BRTMSDKContextImpl sdkContext, String docId) {
		this.context = context;
		this.sdkContext = sdkContext;
		this.docId = docId;

		initViews();
	}

	/**
	 * Deletes the whiteboard's selected shape, using the doc and page the whiteboard currently
	 * shows rather than the last page event.
	 */
	@Override
	public void eraseSelectedShape() {
		String shapeId = whiteboardView.getSelectedShapeId();
		BRTMResRoomShapeDelModel deleteModel = new BRTMResRoomShapeDelModel();
		deleteModel.docId = whiteboardView.getDocId();
		deleteModel.page = whiteboardView.getPage();
		deleteModel.shapeId = shapeId;
		sdkContext.getShapeVM().eraseShape(deleteModel);
	}

	/**
	 * Uses the page from the last onPageChangeEnd; before the first page has loaded it does
	 * nothing.
	 */
	@Override
	public void eraseAllShapes() {
		if (currentPageChange == null) {
			return;
		}
		BRTMResRoomShapeDelModel deleteModel = new BRTMResRoomShapeDelModel();
		deleteModel.docId = currentPageChange.docId;
		deleteModel.page = currentPageChange.page;
		sdkContext.getShapeVM().eraseAllShapes(deleteModel);
	}

	/**
	 * The controller is wired to the web view before loadPPTUrl runs, so replies from the page
	 * find a controller instead of being dropped.
	 */
	public void initViews() {
		shapeVM = sdkContext.getShapeVM();
		webView = new AnimPPTWebView(context);

		pptController = new AnimatedPPTPresenter(webView, sdkContext);
		pptController.setDocId(docId);
		pptController.setListener(this);
		webView.setController(pptController);

		whiteboardView = new WhiteboardView(context);
		whiteboardView.setSdkContext(sdkContext);
		whiteboardView.setAnimPPTMode(true);
		whiteboardView.setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public void onDoubleTapOnShape(Shape shape) {
				sdkContext.getDocumentListener().onDoubleTapOnShape();
			}

			@Override
			public void onDoubleTapConfirmed() {
				sdkContext.getDocumentListener().onDoubleTapConfirmed();
			}
		});

		container = new FrameLayout(context);
		// FrameLayout draws children in the order they are added, so the whiteboard added next
		// sits above the web page and receives touches first.
		container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		loadPPTUrl();
	}

	@Override
	public void destroy() {
		webView.destroy();
		whiteboardView.release();
		sdkContext = null;
	}

	/**
	 * Builds the player URL from room id, room token and current user fields. Avatar and name are
	 * URL-encoded; the other values are appended as they are, and user_type is always the admin
	 * role. With canPage true and whiteboardDisabled false, the URL ends in
	 * "&can_page=1&has_whiteboard=1". If encoding throws, the trace is printed and no URL loads.
	 */
	public void loadPPTUrl() {
		String avatar = sdkContext.getCurrentUser().getAvatar();
		try {
			String url = BRTMConstants.BASE_ANIM_PPT_URL.concat("?class_id=")
					.concat(sdkContext.getRoomInfo().roomId)
					.concat("&token=")
					.concat(sdkContext.getRoomToken())
					.concat("&user_avatar=")
					.concat(URLEncoder.encode(avatar, "UTF-8"))
					.concat("&user_name=")
					.concat(URLEncoder.encode(sdkContext.getCurrentUser().getName(), "UTF-8"))
					.concat("&user_number=")
					.concat(sdkContext.getCurrentUser().getNumber())
					.concat("&user_type=")
					.concat(String.valueOf(BRTMConstants.BRTMUserRole.Admin.getRole()))
					.concat("&user_group=")
					.concat(String.valueOf(sdkContext.getCurrentUser().groupId))
					.concat("&can_page=")
					.concat(canPage ? "1" : "0")
					.concat("&has_whiteboard=")
					.concat(whiteboardDisabled ? "0" : "1");
			webView.loadUrl(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurrentPageIndex() {
		return currentPageChange != null ? currentPageChange.page : 0;
	}

	@Override
	public Bitmap getScreenshotOfAllShape() {
		return whiteboardView.getShapeScreenshot();
	}

	@Override
	public int getTotalPage() {
		// Returns 0 until setDocuments has been called with a non-empty list.
		return docModels.size();
	}

	/**
	 * With maxPage 5, goToPage(5) sends the command and goToPage(6) returns the error. The page
	 * only changes later, when the page answers through onPageChangeEnd.
	 */
	@Override
	public BRTMError goToPage(int page) {
		// Compares the target page with maxPage; when the limit is hit an error with code 2004 is
		// returned, otherwise null.
		if (page <= maxPage) {
			webView.gotoPage(docId, page);
		} else {
			return new BRTMError(2004, "超过最大页码");
		}
		return null;
	}

	@Override
	public void onPageChangeEnd(BRTMAnimPPTPageChangeEndModel pageModel) {
		currentPageChange = pageModel;
		hasNextStep = pageModel.hasNextStep;
		hasPrevStep = pageModel.hasPrevStep;
		if (!pageModel.isStepChange) {
			pageWidth = DisplayUtils.dip2px(context, pageModel.width);
			pageHeight = DisplayUtils.dip2px(context, pageModel.height);
			// Centers the page in the board: a 1080-pixel-wide board and a 960-pixel page give
			// leftMargin (1080 - 960) / 2 = 60. A page wider than the board gives a negative
			// margin.
			leftMargin = (whiteboardView.getBoardWidth() - pageWidth) / 2;
			topMargin = (whiteboardView.getBoardHeight() - pageHeight) / 2;
			BRTMResRoomPageChangeModel changeModel = new BRTMResRoomPageChangeModel();
			changeModel.docId = pageModel.docId;
			changeModel.page = pageModel.page;
			changeModel.step = pageModel.step;

			sdkContext.getDocumentListener().onPageSelected(changeModel);
			whiteboardView.setPage(pageModel.docId, pageModel.page, 0);
			requestCurrentPageShapes(pageModel);
		}
	}

	/**
	 * Shapes and step flags are reset only when a new page starts, not for a step within the page.
	 */
	@Override
	public void onPageChangeStarted(boolean isStepChange) {
		if (!isStepChange) {
			whiteboardView.clearPageShapes();
			hasNextStep = false;
			hasPrevStep = false;
		}
	}

	@Override
	public void setDomainMapping(String mapping, List<String> httpDomains) {

	}

	@Override
	public void onPageCountChanged(String docId, int count) {
		if (this.docId.equals(docId)) {
			sdkContext.getDocumentListener().onDocumentListChanged(docId);
		}
	}

	@Override
	public void onPageSizeChanged(int pageWidth, int pageHeight) {
		if (pageWidth <= 0 || pageHeight <= 0) {
			return;
		}
		int ph = DisplayUtils.dip2px(context, pageHeight);
		int pw = DisplayUtils.dip2px(context, pageWidth);
		int left = (container.getWidth() - pw) / 2;
		int top = (container.getHeight() - ph) / 2;
		if (ph != this.pageHeight ||
				pw != this.pageWidth ||
				left != this.leftMargin ||
				top != this.topMargin) {
			this.pageHeight = ph;
			this.pageWidth = pw;
			this.topMargin = top;
			this.leftMargin = left;
			// A MATCH_PARENT view with left and top margins is shifted by those margins inside the
			// FrameLayout.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.leftMargin = left;
			params.topMargin = top;
			whiteboardView.setLayoutParams(params);
			BRTMLogger.d("onAnimPageSizeChange ContainerWidth=" + container.getWidth() + ", currentWidth=" + pw);
			BRTMLogger.d("onAnimPageSizeChange leftMargin=" + params.leftMargin + ", topMargin=" + params.topMargin);
			whiteboardView.updatePageLayout(pw, ph, left, top);
		}
	}

	@Override
	public void applyPageChange(BRTMResRoomPageChangeModel model) {

	}

	@Override
	public BRTMError pageStepForward() {
		if (hasNextStep) {
			webView.sendNextStep();
		} else {
			webView.sendNextPage();
		}
		return null;
	}

	@Override
	public BRTMError pageStepBackward() {
		if (hasPrevStep) {
			webView.sendPrevStep();
		} else {
			webView.sendPrevPage();
		}
		return null;
	}

	@Override
	public void sendText(String text, String id) {
		whiteboardView.sendText(text, id);
	}

	@Override
	public void sendTextComplete() {
		whiteboardView.sendTextComplete();
	}

	@Override
	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	@Override
	public void setPageChangeInSync(boolean inSync) {
		pptController.setPageChangeInSync(inSync);
	}

	@Override
	public void onMaxPageChanged(int maxPage) {

	}

	@Override
	public void setPaintColor(int color) {
		whiteboardView.setPaintColor(color);
	}

	@Override
	public void setPaintTextSize(int size) {
		whiteboardView.setPaintTextSize(size);
	}

	@Override
	public void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
		whiteboardView.setShapeOperateMode(shapeOperateMode);
	}

	@Override
	public void setShapeStrokeWidth(float strokeWidth) {
		whiteboardView.setShapeStrokeWidth(strokeWidth);
	}

	@Override
	public void setShapeType(BRTMConstants.ShapeType shapeType) {
		whiteboardView.setShapeType(shapeType);
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public void setDocuments(List<BRTMDocModel> docModels) {
		// Copies the elements, so later changes to the caller's list do not alter page lookup.
		this.docModels.clear();
		this.docModels.addAll(docModels);
	}

	@Override
	public void setShapeFillEnabled(boolean fillEnabled) {
		whiteboardView.setShapeFillEnabled(fillEnabled);
	}

	@Override
	public void setShapeSyncListener(final ShapeSyncListener listener) {
		whiteboardView.setShapeSyncListener(listener);
	}

	public void requestCurrentPageShapes(BRTMAnimPPTPageChangeEndModel pageEndModel) {
		// With relative pages, the event's doc id and page go to the shape view model as they are.
		// Otherwise the page is an index into docModels, and a page at or beyond the list size
		// stops the request.
		if (pageEndModel.useRelativePage) {
			shapeVM.requestPageAllShape(pageEndModel.docId, pageEndModel.page);
		} else {
			if(pageEndModel.page>=docModels.size()){
				return;
			}
			// 获取当前页的绘图数据
			if (shapeVM == null || docModels.get(pageEndModel.page) == null) return;
			// The whiteboard doc is addressed by the entry's pageId, any other doc by its index.
			// For example, page 2 pointing at a slide doc with index 7 requests that doc's page 7.
			int serverPage = BRTMConstants.WHITEBOARD_DOC_ID.equals(docModels.get(pageEndModel.page).docId) ? docModels.get(pageEndModel.page).pageId : docModels.get(pageEndModel.page).index;
			shapeVM.requestPageAllShape(docModels.get(pageEndModel.page).docId, serverPage);
		}
	}

	@Override
	public void setUserScrollEnable(boolean scrollable) {

	}

	@Override
	public void setZoomEnable(boolean zoomable) {

	}

	/**
	 * Only loadPPTUrl reads this, and the constructor has already run it.
	 */
	public void setWhiteboardDisabled(boolean disabled) {
		this.whiteboardDisabled = disabled;
	}
}
