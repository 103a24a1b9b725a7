/*
 * Draws the sorted box as a path through its four corners and back to the first, closed and
 * stroked. When the rectangle is solid, it is filled first with a copy of the stroke paint.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.List;

/**
 * A rectangle, outlined or solid.
 */
public class RectShape extends BoxShape {
    public RectShape(Paint paint, boolean fill) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        if (fill) fillPaint = fillPaintOf(paint);
    }

    public RectShape(Paint paint, float scale) {
        this(paint, false);
    }

    /**
     * The corners, closed back to the start.
     */
    @Override
    public List<PointF> getPoints() {
        List<PointF> points = corners();
        // A new point repeating the first corner makes the closing edge part of the point list
        // itself, not only of the closed path.
        points.add(new PointF(points.get(0).x, points.get(0).y));
        return points;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), true, fillPaint);
    }
}
