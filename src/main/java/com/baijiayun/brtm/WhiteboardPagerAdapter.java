/*
 * Supplies ViewPager2 with one full-size WhiteboardView per document page. Binding pushes the page
 * identity and drawing settings into the view, then loads the page image with Glide, scaled to
 * STATIC_PPT_SIZE unless useOriginalUrl is set; a failed load is retried with the cdnHost part
 * swapped for the next backup host, and a finished load requests that page's shapes and sizes the
 * image, stretching whiteboard pages to the configured aspect ratio. Bound views are kept in
 * whiteboardViews so each setter reaches live views and is remembered for later binds; recycling
 * clears the pending load and drops the view.
 */
package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.doc.BRTMDocModel;
import com.baijiayun.brtm.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.AliCloudImageUtil;
import com.baijiayun.brtm.util.BRTMBJUrl;
import com.baijiayun.brtm.util.BRTMUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板分页适配器，每页对应一个 WhiteboardView。
 */
public class WhiteboardPagerAdapter extends RecyclerView.Adapter<WhiteboardPagerAdapter.WhiteboardViewHolder> {
    private static final String TAG = "brtm" + WhiteboardPagerAdapter.class.getSimpleName();
    /**
     * Target edge length for the scaled page image, used for both width and height.
     */
    static private final int staticPptSize = BRTMConstants.STATIC_PPT_SIZE;
    /**
     * Views currently bound; added on bind and removed on recycle.
     */
    private List<WhiteboardView> whiteboardViews = new ArrayList<>();
    private List<BRTMDocModel> documents = new ArrayList<>();
    /**
     * False by default, so images load through the scaled URL.
     */
    private boolean useOriginalUrl;
    /**
     * Given to each view at bind time; after clearShapeListener, views bound later get null.
     */
    private ShapeSyncListener shapeListener;
    private BRTMSDKContextImpl sdkContext;
    private BRTMConstants.ShapeOperateMode shapeOperateMode = BRTMConstants.ShapeOperateMode.Normal;
    private String cdnHost;
    /**
     * Backup hosts tried in turn in place of cdnHost when a load fails; null or empty means
     * retries reuse the original URL.
     */
    private List<String> hostList;

    private int paintColor = Color.parseColor("#FF1795FF");
    private int paintTextSize = 20;
    private float strokeWidth = 4;
    /**
     * Null until set, and reset to null whenever the operate mode changes.
     */
    private BRTMConstants.ShapeType shapeType = null;
    private boolean shapeFillEnabled = false;
    private boolean zoomEnabled = true;


    public WhiteboardPagerAdapter(BRTMSDKContextImpl context) {
        this.sdkContext = context;
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }


    @Override
    public long getItemId(int position) {
        // The document's page number serves as the stable id that WhiteboardPageController turns
        // on with setHasStableIds.
        return documents.get(position).page;
    }

    /**
     * Like the other setters, this stores the value for views bound later and pushes it to every
     * view bound now.
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setPaintColor(paintColor);
        }
    }

    public void setDomainMapping(String cdnHost, List<String> hostList) {
        this.cdnHost = cdnHost;
        this.hostList = hostList;
    }

    public void setPaintTextSize(int paintTextSize) {
        this.paintTextSize = paintTextSize;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setPaintTextSize(paintTextSize);
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setZoomable(zoomEnabled);
        }
    }


    public void setShapeFillEnabled(boolean shapeFillEnabled) {
        this.shapeFillEnabled = shapeFillEnabled;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setShapeFillEnabled(shapeFillEnabled);
        }
    }

    @NonNull
    @Override
    public WhiteboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder owns one WhiteboardView filling the page; binding fills it for a position.
        WhiteboardView pptWhiteboardView = new WhiteboardView(parent.getContext());
        pptWhiteboardView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new WhiteboardViewHolder(pptWhiteboardView);
    }

    public void clearShapeListener() {
        this.shapeListener = null;
    }

    @Override
    public void onBindViewHolder(@NonNull WhiteboardViewHolder holderWrapper, int position) {

        WhiteboardView pptWhiteboardView = holderWrapper.whiteboardView;
        // 设置上下文
        pptWhiteboardView.setSdkContext(sdkContext);
        // 记录当前view位置
        holderWrapper.setPosition(position);
        // 设置图形操作模式与图形监听
        pptWhiteboardView.setShapeOperateMode(shapeOperateMode);
        pptWhiteboardView.setShapeSyncListener(shapeListener);
        // 设置页，包括docId、page index与pageId
        pptWhiteboardView.setPage(documents.get(position).docId, documents.get(position).index, documents.get(position).pageId);
        pptWhiteboardView.setPaintColor(paintColor);
        pptWhiteboardView.setPaintTextSize(paintTextSize);
        pptWhiteboardView.setShapeStrokeWidth(strokeWidth);
        pptWhiteboardView.setShapeType(shapeType);
        pptWhiteboardView.setShapeFillEnabled(shapeFillEnabled);
        pptWhiteboardView.setZoomable(zoomEnabled);
        // WhiteboardPageController finds the current page's view by this Integer tag through
        // findViewWithTag.
        pptWhiteboardView.setTag(position);

        pptWhiteboardView.setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public void onDoubleTapConfirmed() {
                sdkContext.getDocumentListener().onDoubleTapConfirmed();
            }

            @Override
            public void onDoubleTapOnShape(Shape shape) {
                sdkContext.getDocumentListener().onDoubleTapOnShape();
            }
        });
        // A rebind without recycling finds the view already listed.
        if (!whiteboardViews.contains(pptWhiteboardView)) {
            whiteboardViews.add(pptWhiteboardView);
        }
        BRTMDocModel model = documents.get(position);
        // Unless the original is wanted, the URL is rewritten by AliCloudImageUtil with
        // STATIC_PPT_SIZE as both bounds.
        String url = useOriginalUrl ? model.url : AliCloudImageUtil.getScaledUrl(model.url, "m_lfit", staticPptSize, staticPptSize);
        // With an invalid context no load starts and holder.target keeps its earlier value.
        if (BRTMUtils.checkContextValid(pptWhiteboardView.getContext())) {
            // 图片加载回调，失败时切换备用域名重试
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                private void retryLoad(WhiteboardViewHolder holderWrapper, WhiteboardView view, String url) {
                    if (!BRTMUtils.isEmptyList(hostList)) {
                        // The host index moves on before each retry and wraps: from -1 with two
                        // hosts the three retries use hosts 0, 1, then 0. With no hosts it stays
                        // -1 and the original URL is used.
                        holderWrapper.hostIndex = (++holderWrapper.hostIndex) % hostList.size();
                    }
                    // At most max(3, host count) retries are made; two hosts allow 3, five hosts
                    // allow 5.
                    if (holderWrapper.retryCount >= Math.max(3, hostList == null ? 0 : hostList.size())) {
                        return;
                    }
                    holderWrapper.retryCount++;
                    if (BRTMUtils.checkContextValid(view.getContext())) {
                        // Loads into this same target, so a further failure comes back to
                        // onLoadFailed and retries again.
                        Glide.with(view.getContext()).asBitmap().load(resolveHostUrl(url, holderWrapper.hostIndex)).into(this);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    BRTMLogger.e(TAG, "onLoadFailed pos:" + position);
                    // The retry runs later on the view's message queue, after this callback has
                    // returned.
                    pptWhiteboardView.post(() -> retryLoad(holderWrapper, pptWhiteboardView, url));
                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    pptWhiteboardView.setLoading(false);
                    // A holder recycled before its image arrived has position -1, so no shapes are
                    // requested for it.
                    if (holderWrapper.position >= 0) {
                        requestPageShapes(holderWrapper.position);
                    }
                    pptWhiteboardView.setImageBitmap(resource);

                    int width = resource.getWidth();
                    int height = resource.getHeight();
                    // 白板按设定的宽高比调整尺寸
                    if (BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId) && sdkContext.getDocumentVM().getWhiteboardAspectRation() != 0.0F) {
                        float whiteboardRatio = 1f * width / height;
                        if (whiteboardRatio > sdkContext.getDocumentVM().getWhiteboardAspectRation()) {
                            //固定宽改高
                            height = (int) (width / sdkContext.getDocumentVM().getWhiteboardAspectRation());
                        } else {
                            width = (int) (height * sdkContext.getDocumentVM().getWhiteboardAspectRation());
                        }
                    }
                    pptWhiteboardView.setImageSize(width, height, 0, 0);
                }

            };
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(model.docId)) {
                // Only the whiteboard document takes its scale type from the document view model.
                pptWhiteboardView.setScaleType(sdkContext.getDocumentVM().getWhiteboardScaleType());
            }
            Glide.with(pptWhiteboardView.getContext()).asBitmap().load(resolveHostUrl(url, holderWrapper.hostIndex)).into(target);
            // Kept so recycle can clear this load in Glide.
            holderWrapper.target = target;
        }

    }


    @Override
    public void onViewRecycled(@NonNull WhiteboardViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
        // Dropped so setters stop reaching a view that no longer shows a page.
        whiteboardViews.remove(holder.whiteboardView);
    }

    public void requestPageShapes(int position) {
        // Out-of-range or null entries are ignored, so a late callback after the list shrank
        // requests nothing.
        if (position < documents.size() && position >= 0 && documents.get(position) != null) {
            if (BRTMConstants.WHITEBOARD_DOC_ID.equals(documents.get(position).docId)) {
                // Addressing matches the page-change rule: the whiteboard by pageId, other
                // documents by index.
                sdkContext.getShapeVM().requestPageAllShape(documents.get(position).docId, documents.get(position).pageId);
            } else {
                sdkContext.getShapeVM().requestPageAllShape(documents.get(position).docId, documents.get(position).index);
            }
        }

    }

    private String resolveHostUrl(String originUrl, int hostIndex) {
        // -1 marks the first attempt, which uses the URL unchanged.
        if (hostIndex == -1) {
            return originUrl;
        }
        // No backup hosts, or an index beyond the list, also keeps the original URL.
        if (hostList == null || hostList.size() == 0 || hostIndex >= hostList.size()) {
            return originUrl;
        }
        BRTMBJUrl url = BRTMBJUrl.parse(originUrl);
        String newUrl = originUrl;
        // Only a URL whose host equals cdnHost is rewritten; with hostIndex 1 that host becomes
        // hostList.get(1), and any other host is left as is.
        if (!TextUtils.isEmpty(cdnHost) && cdnHost.equals(url.getHost())) {
            newUrl = originUrl.replaceFirst(url.getHost(), hostList.get(hostIndex));
        }
        return newUrl;
    }

    public static class WhiteboardViewHolder extends RecyclerView.ViewHolder {
        public WhiteboardView whiteboardView;
        /**
         * The pending Glide load for this holder, cleared on recycle.
         */
        public Target<Bitmap> target;
        public int position;
        /**
         * Counts retries made after failed loads; retryLoad compares it against the retry limit.
         */
        public int retryCount;
        /**
         * -1 makes the first load use the original URL.
         */
        public int hostIndex = -1;

        public WhiteboardViewHolder(WhiteboardView v) {
            super(v);
            whiteboardView = v;
        }

        public void setPosition(int recyclerViewPosition) {
            position = recyclerViewPosition;
        }

        @Override
        public String toString() {
            return super.toString() + "{" +
                    "whiteboardView=" + whiteboardView.toString() +
                    '}';
        }

        public void recycle() {
            // Cancels the pending load before the view is reset, so a late image does not land on
            // a recycled view.
            Glide.with(whiteboardView.getContext()).clear(target);
            whiteboardView.reset();
            // position -1 stops a late onResourceReady from requesting shapes, and hostIndex -1
            // makes the next bind start from the original URL.
            position = -1;
            hostIndex = -1;
        }
    }


    public void setDocuments(List<BRTMDocModel> docs) {
        documents.clear();
        documents.addAll(docs);
        // Every page is rebound, which reloads images and reapplies the stored settings.
        notifyDataSetChanged();
    }

    /**
     * Takes effect for pages bound after the call.
     */
    public void setUseOriginalUrl(boolean useOriginalUrl) {
        this.useOriginalUrl = useOriginalUrl;
    }

    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
        // Only a real change resets the shape type; live views get the new mode, and views bound
        // later get the mode and a null shape type.
        if (this.shapeOperateMode != shapeOperateMode) {
            this.shapeOperateMode = shapeOperateMode;
            this.shapeType = null;
            for (WhiteboardView whiteboardView : whiteboardViews) {
                whiteboardView.setShapeOperateMode(this.shapeOperateMode);
            }
        }
    }

    public void setShapeSyncListener(ShapeSyncListener shapeSyncListener) {
        this.shapeListener = shapeSyncListener;
    }

    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setShapeType(shapeType);
        }

    }

    public void setShapeStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        for (WhiteboardView whiteboardView : whiteboardViews) {
            whiteboardView.setShapeStrokeWidth(strokeWidth);
        }
    }


}
