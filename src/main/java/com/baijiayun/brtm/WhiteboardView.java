/*
 * Renders a page image with the shapes drawn on it, and turns touches into drawing, selecting and
 * erasing. Every shape sits in the shapes list in view pixels. updateBoard recomputes the page
 * area whenever the view size, image size, mode or page layout changes, converting each shape to a
 * model in the old area and back into the new one. Models that arrive while the area is 0 wait in
 * the pending queues. A locally finished shape is stored first and then passed to
 * ShapeSyncListener. Remote shapes only arrive once setSdkContext has created the presenter.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.ppt.shape.ShapeRegionInfo;
import com.baijiayun.brtm.ppt.shape.TextShape;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.ShapeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One document page: the page image with a shape layer over it. Local touches draw, select and
 * erase shapes and hand them to the ShapeSyncListener; the room's shapes come in through the
 * ShapePresenter this view owns. Shapes are kept in view pixels; the page area (width, height
 * and offset in the view) is the image fitted into the view, or in animated PPT mode the page
 * layout the web page reports.
 */
public class WhiteboardView extends ImageView {
    private BRTMSDKContextImpl sdkContext;
    private ShapePresenter shapePresenter;
    private ShapeSyncListener shapeSyncListener;
    private OnDoubleTapListener onDoubleTapListener;
    /**
     * Fed every touch before the mode handling, so a double tap is reported in any operate mode.
     */
    private final GestureDetector gestureDetector;

    private String docId = "";
    private int pageIndex;
    private int pageId;

    /**
     * List order is drawing order; findShape walks it backwards so the topmost shape wins a hit
     * test.
     */
    private final List<Shape> shapes = new ArrayList<>();
    /**
     * Whole shapes received while the page area was 0, replayed by updateBoard once the area is
     * known.
     */
    private final List<BRTMShapeModel> pendingShapes = new ArrayList<>();
    /**
     * Doodle segments received while the area was 0. They are replayed after the whole shapes so
     * they can extend the doodles those contain.
     */
    private final List<BRTMShapeModel> pendingAppends = new ArrayList<>();
    /**
     * The shape under the finger between ACTION_DOWN and ACTION_UP. It is drawn above the list but
     * is not in it.
     */
    private Shape drawingShape;
    /**
     * The text shape the current text-tool session edits; null between sessions.
     */
    private TextShape editingText;
    /**
     * Where the last text-tool tap landed; a new text shape starts there.
     */
    private PointF textPoint;
    private String selectedShapeId;

    private BRTMConstants.ShapeOperateMode shapeOperateMode = BRTMConstants.ShapeOperateMode.Normal;
    private BRTMConstants.ShapeType shapeType;
    private int paintColor;
    private int paintTextSize = 20;
    private float strokeWidth = 4;

    /**
     * When true, the page area comes from the reported page layout instead of the fitted image.
     */
    private boolean animPPTMode;
    private int imageWidth, imageHeight;
    private int pageLayoutWidth, pageLayoutHeight;
    /**
     * The page area in view pixels: width, height, left and top.
     */
    private int boardWidth, boardHeight, boardLeft, boardTop;
    /**
     * Shapes are already in view pixels, so they are drawn with no extra transform.
     */
    private final Matrix identity = new Matrix();

    public WhiteboardView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    // Uses the same hit test as selecting and erasing, so laser shapes are never
                    // reported here.
                    Shape shape = findShape(e.getX(), e.getY());
                    if (shape != null) {
                        onDoubleTapListener.onDoubleTapOnShape(shape);
                    } else {
                        onDoubleTapListener.onDoubleTapConfirmed();
                    }
                }
                return true;
            }
        });
    }

    public void setSdkContext(BRTMSDKContextImpl sdkContext) {
        // With the same context and a live presenter there is nothing to redo. Otherwise the old
        // presenter is released before the new one subscribes, so it stops feeding this view.
        if (this.sdkContext == sdkContext && shapePresenter != null) {
            return;
        }
        release();
        this.sdkContext = sdkContext;
        shapePresenter = new ShapePresenter(sdkContext, this);
        shapePresenter.subscribe();
    }

    public void release() {
        if (shapePresenter != null) {
            shapePresenter.release();
            shapePresenter = null;
        }
    }

    public void setShapeSyncListener(ShapeSyncListener shapeSyncListener) {
        this.shapeSyncListener = shapeSyncListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
    }

    /**
     * Shows another page: the shapes of the page shown before are dropped.
     */
    public void setPage(String docId, int index, int pageId) {
        // Any change of doc, index or pageId drops all shapes, queues and edit state. Setting the
        // same page again keeps them.
        if (!TextUtils.equals(this.docId, docId) || this.pageIndex != index || this.pageId != pageId) {
            clearShapes();
        }
        this.docId = docId;
        this.pageIndex = index;
        this.pageId = pageId;
    }

    public String getDocId() {
        return docId;
    }

    /**
     * The page as the room addresses it: the pageId on the "0" whiteboard, else the page index.
     */
    public int getPage() {
        // Example: on the whiteboard document, pageId 7 at index 2 gives 7; on any other document
        // the same values give 2.
        return BRTMConstants.WHITEBOARD_DOC_ID.equals(docId) ? pageId : pageIndex;
    }

    public void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode) {
        this.shapeOperateMode = shapeOperateMode;
        // Leaving select mode clears the selection frame. Entering select mode keeps the current
        // id.
        if (shapeOperateMode != BRTMConstants.ShapeOperateMode.SelectMode) {
            selectedShapeId = null;
            invalidate();
        }
    }

    public void setShapeType(BRTMConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setPaintTextSize(int paintTextSize) {
        this.paintTextSize = paintTextSize;
    }

    public void setShapeStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    // Solid shapes come from their shape type; the page is not zoomed, and shows no loading state.

    public void setShapeFillEnabled(boolean shapeFillEnabled) {
    }

    public void setZoomable(boolean zoomable) {
    }

    public void setLoading(boolean loading) {
    }

    public void setAnimPPTMode(boolean animPPTMode) {
        this.animPPTMode = animPPTMode;
        // The source of the page area depends on the mode, so the area is recomputed.
        updateBoard();
    }

    /**
     * The page image's size; the page area is that size fitted into the view.
     */
    public void setImageSize(int width, int height, int offsetX, int offsetY) {
        // A 0 width or height gives an area of 0 outside animated mode, and shapes arriving
        // meanwhile are queued.
        imageWidth = width;
        imageHeight = height;
        updateBoard();
    }

    /**
     * Animated PPT mode: the page's size, with this view already placed at its left and top.
     */
    public void updatePageLayout(int width, int height, int left, int top) {
        // In this mode the area starts at the view's own origin (left 0, top 0), so only the size
        // is kept.
        pageLayoutWidth = width;
        pageLayoutHeight = height;
        updateBoard();
    }

    public int getBoardWidth() {
        // The whole view, which can be larger than the page area that getPageAreaWidth gives.
        return getWidth();
    }

    public int getBoardHeight() {
        return getHeight();
    }

    /**
     * Back to an empty view for reuse with another page.
     */
    public void reset() {
        clearShapes();
        // With the shapes already cleared, the area update that follows has nothing to carry over.
        imageWidth = imageHeight = 0;
        setImageBitmap(null);
        updateBoard();
    }

    public String getSelectedShapeId() {
        return selectedShapeId;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size refits the image, moving every shape with the page.
        updateBoard();
    }

    /**
     * Works out the page area; shapes already shown are carried over to a new area, and shapes
     * that came before the area was known are drawn once it is.
     */
    private void updateBoard() {
        int w = 0, h = 0, left = 0, top = 0;
        // Animated mode: the area is the reported layout size at the origin, and stays 0 until a
        // layout arrives.
        if (animPPTMode) {
            w = pageLayoutWidth;
            h = pageLayoutHeight;
        } else if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // Fit inside, so the smaller scale wins. Example: a 1600x1200 image in an 800x800 view
            // gives scales 0.5 and 0.667. The area is then 800x600 with left 0 and top 100.
            float scale = Math.min(1f * getWidth() / imageWidth, 1f * getHeight() / imageHeight);
            w = Math.round(imageWidth * scale);
            h = Math.round(imageHeight * scale);
            left = (getWidth() - w) / 2;
            top = (getHeight() - h) / 2;
        }
        // An unchanged area leaves the shapes as they are and skips the model round trip.
        if (w == boardWidth && h == boardHeight && left == boardLeft && top == boardTop) {
            return;
        }
        List<BRTMShapeModel> models = new ArrayList<>();
        // Shapes are converted out with the old area, so they keep their place relative to the
        // page, not the view.
        if (boardWidth != 0) {
            for (Shape shape : shapes) {
                BRTMShapeModel model = BRTMShapeConverter.getModelFromShape(shape, boardWidth, boardHeight, boardLeft, boardTop, 1);
                // The shape's number is set on the model here so the rebuilt shape can carry it.
                model.number = shape.number;
                models.add(model);
            }
        }
        shapes.clear();
        boardWidth = w;
        boardHeight = h;
        boardLeft = left;
        boardTop = top;
        // The area became 0, so the carried shapes join the queue until the area is non-zero
        // again.
        if (w == 0) {
            pendingShapes.addAll(models);
            return;
        }
        // Carried shapes come first, then queued ones. Because putShape replaces by id, a queued
        // copy of a carried shape wins.
        models.addAll(pendingShapes);
        pendingShapes.clear();
        for (BRTMShapeModel model : models) {
            Shape shape = BRTMShapeConverter.getShapeFromModel(model, w, h, left, top);
            // A model the converter returns null for is dropped.
            if (shape != null) putShape(shape);
        }
        for (BRTMShapeModel model : pendingAppends) {
            Shape shape = BRTMShapeConverter.getShapeFromModel(model, w, h, left, top);
            // Appends run after all puts so their doodle already exists. Only doodle segments are
            // applied; other appended models are dropped.
            if (shape instanceof DoodleShape) appendDoodle((DoodleShape) shape, model.smooth);
        }
        pendingAppends.clear();
        invalidate();
    }

    /**
     * Drops everything tied to the page, including the queues and any unfinished drawing or text
     * session.
     */
    private void clearShapes() {
        shapes.clear();
        pendingShapes.clear();
        pendingAppends.clear();
        drawingShape = null;
        editingText = null;
        textPoint = null;
        selectedShapeId = null;
        invalidate();
    }

    // region ShapePresenter's calls: the page area, the queue for shapes that come before it is
    // known, and the shape list

    /**
     * Page area width; 0 while it is not known yet.
     */
    public int getPageAreaWidth() {
        return boardWidth;
    }

    public int getPageAreaHeight() {
        return boardHeight;
    }

    public int getPageAreaLeft() {
        return boardLeft;
    }

    public int getPageAreaTop() {
        return boardTop;
    }

    /**
     * The presenter queues here while the page area width is 0; updateBoard replays these queues.
     */
    public void queueShape(BRTMShapeModel model) {
        pendingShapes.add(model);
    }

    public void queueAppend(BRTMShapeModel model) {
        pendingAppends.add(model);
    }

    public void queueShapes(List<BRTMShapeModel> models) {
        if (models != null) pendingShapes.addAll(models);
    }

    public void queueAppends(List<BRTMShapeModel> models) {
        if (models != null) pendingAppends.addAll(models);
    }

    /**
     * Adds a shape, or replaces the shape with its id.
     */
    public void putShape(Shape shape) {
        // Replacing in place keeps the shape's position in drawing order.
        int i = indexOf(shape.id);
        if (i >= 0) {
            shapes.set(i, shape);
        } else {
            shapes.add(shape);
        }
        invalidate();
    }

    /**
     * Adds a doodle's next segment to the doodle with its id.
     */
    public void appendDoodle(DoodleShape segment, boolean smooth) {
        segment.setSmooth(smooth);
        int i = indexOf(segment.id);
        // A segment whose id has no shape, or names a shape that is not a doodle, is added as a
        // shape of its own.
        if (i >= 0 && shapes.get(i) instanceof DoodleShape) {
            for (PointF p : segment.getPoints()) {
                shapes.get(i).appendPoint(p);
            }
        } else {
            shapes.add(segment);
        }
        invalidate();
    }

    /**
     * The page's whole shape list.
     */
    public void setShapes(List<Shape> all) {
        // The queues and the shape being drawn are left as they are.
        shapes.clear();
        shapes.addAll(all);
        invalidate();
    }

    public void putShapes(List<Shape> updated) {
        for (Shape shape : updated) {
            if (shape != null) putShape(shape);
        }
    }

    public void removeShape(String id) {
        int i = indexOf(id);
        if (i >= 0) {
            shapes.remove(i);
            // Removing the selected shape also clears the selection.
            if (TextUtils.equals(id, selectedShapeId)) selectedShapeId = null;
            invalidate();
        }
    }

    public void clearPageShapes() {
        // Unlike clearShapes, this keeps the queues and the shape in progress.
        shapes.clear();
        selectedShapeId = null;
        invalidate();
    }
    // endregion

    private int indexOf(String id) {
        for (int i = 0; i < shapes.size(); i++) {
            // Returns the first shape with an equal id; two null ids count as equal.
            if (TextUtils.equals(shapes.get(i).id, id)) return i;
        }
        return -1;
    }

    private Shape findShape(float x, float y) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (shape instanceof LaserShape) continue;
            // A hit is either on the shape's stroke or inside its boundary.
            if (shape.isTouchShape(x, y) || shape.isInBoundary(x, y)) return shape;
        }
        return null;
    }

    private BRTMWhiteboardViewInfo viewInfo() {
        // Tells the listener which page area the shape's pixels refer to, along with the document
        // and page index.
        BRTMWhiteboardViewInfo info = new BRTMWhiteboardViewInfo(boardWidth, boardHeight, boardLeft, boardTop);
        info.docId = docId;
        info.pageOfCurrentDoc = pageIndex;
        // 1 for a dotted line, 0 for any other type.
        info.dashType = shapeType == BRTMConstants.ShapeType.DottedLine ? 1 : 0;
        return info;
    }

    private Paint newPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(paintTextSize);
        if (shapeType == BRTMConstants.ShapeType.DottedLine) {
            // Dash pattern: 10 pixels drawn, then 10 skipped.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
        return paint;
    }

    private void newShapeId(Shape shape) {
        shape.id = ShapeUtils.generateNonceStr();
        // The number starts equal to the id; updateBoard carries it across area changes.
        shape.number = shape.id;
        if (sdkContext != null && sdkContext.getCurrentUser() != null) {
            shape.name = sdkContext.getCurrentUser().getName();
        }
    }

    /**
     * Text typed for the text tool: the first call puts a text shape where the page was last
     * tapped (or reopens the text shape with that id), later calls change its text.
     */
    public void sendText(String text, String shapeId) {
        // Does nothing without a listener or while the page area is 0.
        if (shapeSyncListener == null || boardWidth == 0) return;
        // An existing shape is reopened only at the start of a session, and only if the id names a
        // TextShape.
        if (editingText == null && !TextUtils.isEmpty(shapeId) && indexOf(shapeId) >= 0
                && shapes.get(indexOf(shapeId)) instanceof TextShape) {
            editingText = (TextShape) shapes.get(indexOf(shapeId));
        }
        if (editingText == null) {
            Paint paint = newPaint();
            paint.setStyle(Paint.Style.FILL);
            editingText = new TextShape(paint);
            newShapeId(editingText);
            // A given id replaces the generated one, while number keeps the generated value.
            if (!TextUtils.isEmpty(shapeId)) editingText.id = shapeId;
            // Without a tap, the text starts at the page area's top-left.
            PointF point = textPoint != null ? textPoint : new PointF(boardLeft, boardTop);
            editingText.setSourcePoint(new PointF(point.x, point.y));
            // Lines wrap at the page area's right edge. Example: area left 0 and width 800 with a
            // tap at x 600 allow 200 pixels per line.
            editingText.setMaxLineWidth(boardLeft + boardWidth - point.x);
            editingText.setTextBold(ShapeUtils.isFontWeight);
            editingText.setTextItalic(ShapeUtils.isFontItalic);
            editingText.setText(text);
            putShape(editingText);
            // The first text of a session goes out as a new shape.
            shapeSyncListener.sendShape(editingText, viewInfo());
        } else {
            editingText.setText(text);
            invalidate();
            // Later texts edit the same shape and go out as an update, not a new shape.
            shapeSyncListener.shapeUpdate(Collections.singletonList(editingText), viewInfo());
        }
    }

    public void sendTextComplete() {
        editingText = null;
        textPoint = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        switch (shapeOperateMode) {
            case EraserMode:
                // Erasing follows the finger: each down or move removes the topmost shape under it
                // and reports it with its doc and page.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    Shape shape = findShape(x, y);
                    if (shape != null) {
                        removeShape(shape.id);
                        if (shapeSyncListener != null) shapeSyncListener.eraseShape(shape, docId, getPage());
                    }
                }
                return true;
            case SelectMode:
                // Only the down event selects; a tap on empty space clears the selection.
                if (action == MotionEvent.ACTION_DOWN) {
                    Shape shape = findShape(x, y);
                    selectedShapeId = shape == null ? null : shape.id;
                    invalidate();
                }
                return true;
            case ShapeMode:
                // Drawing needs a chosen type and a known page area; otherwise the touches are
                // consumed and ignored.
                if (shapeType != null && boardWidth != 0) {
                    onDrawTouch(action, x, y);
                }
                return true;
            default:
                // Every mode consumes the event, so views below this one never receive it.
                return true;
        }
    }

    private void onDrawTouch(int action, float x, float y) {
        // The text tool only records the tap, and the text arrives later through sendText. A new
        // tap first ends the previous session.
        if (shapeType == BRTMConstants.ShapeType.Text) {
            if (action == MotionEvent.ACTION_DOWN) {
                sendTextComplete();
                textPoint = new PointF(x, y);
            }
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Each down starts a new shape at the touch point; moves and the final up add points
            // to it.
            drawingShape = ShapeUtils.createShape(shapeType, newPaint(), 0);
            newShapeId(drawingShape);
            drawingShape.setSourcePoint(new PointF(x, y));
        }
        // Moves that arrive without a preceding down in this mode are ignored.
        if (drawingShape == null) return;
        drawingShape.appendPoint(new PointF(x, y));
        if (drawingShape instanceof LaserShape) {
            // Laser points are sent on every event, and a laser shape is never kept in the list.
            if (shapeSyncListener != null) shapeSyncListener.laserShapeUpdate(drawingShape, viewInfo());
        }
        if (action == MotionEvent.ACTION_UP) {
            Shape shape = drawingShape;
            drawingShape = null;
            // A finished shape that fails isValid is discarded without being sent.
            if (!(shape instanceof LaserShape) && shape.isValid()) {
                // a straight line takes its points from its last draw, which may not have come yet
                shape.onDraw(new Canvas(), identity);
                putShape(shape);
                // Stored locally before sending, so it shows at once without waiting for the room.
                if (shapeSyncListener != null) shapeSyncListener.sendShape(shape, viewInfo());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShapes(canvas);
    }

    private void drawShapes(Canvas canvas) {
        ShapeRegionInfo region = new ShapeRegionInfo();
        region.left = boardLeft;
        region.top = boardTop;
        region.right = boardLeft + boardWidth;
        region.bottom = boardTop + boardHeight;
        for (Shape shape : shapes) {
            shape.onDraw(canvas, identity, region);
            // The selected shape gets a frame around its boundary, drawn right after the shape
            // itself.
            if (shape.id != null && shape.id.equals(selectedShapeId)) {
                RectF r = shape.getBoundary();
                canvas.drawRect(r, ShapeUtils.getSelectedRectPaint());
            }
        }
        // The shape in progress is drawn last, so it appears on top of all stored shapes.
        if (drawingShape != null && drawingShape.getSourcePoint() != null) {
            drawingShape.onDraw(canvas, identity, region);
        }
    }

    /**
     * The shapes alone, on a transparent bitmap of the view's size; null while the view has no size.
     */
    public Bitmap getShapeScreenshot() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // super.onDraw is not called on this canvas, so the page image is left out and the bitmap
        // stays transparent around the shapes.
        drawShapes(new Canvas(bitmap));
        return bitmap;
    }
}
