package com.baijiayun.brtm.ppt.shape;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape spanned by its start point and a signed width and height, as dragged: the base of the
 * rectangle, oval, triangle, arrow and bitmap shapes.
 */
abstract class BoxShape extends Shape {
    /**
     * Signed: negative when dragged left or up from the start point, which stays the drag origin.
     */
    protected float width, height;
    /** The inside of a solid shape, or null. */
    protected Paint fillPaint;

    BoxShape(Paint paint) {
        super(paint);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void appendPoint(PointF point) {
        // Each move replaces the size, so only the latest point counts. mSourcePoint must already
        // be set.
        width = point.x - mSourcePoint.x;
        height = point.y - mSourcePoint.y;
    }

    /**
     * The start and the end of the drag.
     */
    @Override
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();
        // This is the shape's own start instance, not a copy, so changing it moves the shape.
        points.add(mSourcePoint);
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y + height));
        return points;
    }

    /**
     * The box's four corners, clockwise from the top left.
     */
    List<PointF> corners() {
        RectF r = getBoundary();
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(r.left, r.top));
        points.add(new PointF(r.right, r.top));
        points.add(new PointF(r.right, r.bottom));
        points.add(new PointF(r.left, r.bottom));
        return points;
    }

    @Override
    public boolean isValid() {
        // A flat line still counts: width 0 and height 5 is valid.
        return mSourcePoint != null && (width != 0 || height != 0);
    }

    @Override
    public RectF getBoundary() {
        RectF r = new RectF(mSourcePoint.x, mSourcePoint.y, mSourcePoint.x + width, mSourcePoint.y + height);
        // Puts left <= right and top <= bottom. For example, start x 50 with width -20 gives left
        // 30 and right 50.
        r.sort();
        return r;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // RectF.contains excludes the right and bottom edges and is false for an empty rect, so a
        // flat box never contains a point.
        return getBoundary().contains(x, y);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        RectF r = getBoundary();
        // Grows the box by stroke width + 10 on every side. Stroke 4 gives a 14 px margin, so flat
        // or thin boxes can still be hit.
        r.inset(-mPaint.getStrokeWidth() - 10, -mPaint.getStrokeWidth() - 10);
        return r.contains(x, y);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * A paint for the inside in the stroke's colour, when the shape is solid.
     */
    static Paint fillPaintOf(Paint paint) {
        // The copy takes the paint's colour and width as they are now. Setting its style leaves
        // the stroke paint unchanged.
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        return fill;
    }
}
