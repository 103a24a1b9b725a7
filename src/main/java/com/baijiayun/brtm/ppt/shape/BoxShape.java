package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A shape spanned by its start point and a signed width and height, as dragged: the base of the
 * rectangle, oval, triangle, arrow and bitmap shapes.
 */
abstract class BoxShape extends Shape {
    protected float width, height;

    BoxShape(Paint paint) {
        super(paint);
    }

    @Override
    public void appendPoint(PointF point) {
        width = point.x - mSourcePoint.x;
        height = point.y - mSourcePoint.y;
    }

    @Override
    public boolean isValid() {
        return mSourcePoint != null && (width != 0 || height != 0);
    }

    @Override
    public void copyShape(Shape shape) {
        BoxShape box = (BoxShape) shape;
        mSourcePoint = new PointF(box.mSourcePoint.x, box.mSourcePoint.y);
        width = box.width;
        height = box.height;
        rotateAngle = box.rotateAngle;
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public RectF getBoundary() {
        RectF r = new RectF(mSourcePoint.x, mSourcePoint.y, mSourcePoint.x + width, mSourcePoint.y + height);
        r.sort();
        return r;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return getBoundary().contains(x, y);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        RectF r = getBoundary();
        r.inset(-mPaint.getStrokeWidth() - 10, -mPaint.getStrokeWidth() - 10);
        return r.contains(x, y);
    }

    @Override
    public boolean isBoundaryOverlap(RectF rectF) {
        return RectF.intersects(getBoundary(), rectF);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void scaleShapeBy(int direction, float dx, float dy, float x, float y, RectF region, boolean maintainRatio) {
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    /**
     * A paint for the inside in the stroke's colour, when the shape is solid.
     */
    static Paint fillPaintOf(Paint paint) {
        Paint fill = new Paint(paint);
        fill.setStyle(Paint.Style.FILL);
        return fill;
    }
}
