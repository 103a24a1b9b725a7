/*
 * Builds an isosceles triangle from the dragged box's sorted bounds and draws it closed through
 * drawPoints. When the triangle is solid, it is filled first with a copy of the stroke paint.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * An isosceles triangle standing in the dragged box: apex at the top middle, base along the
 * bottom; outlined or solid.
 */
public class ETriangleShape extends BoxShape {
    public ETriangleShape(Paint paint) {
        this(paint, false);
    }

    public ETriangleShape(Paint paint, boolean solid) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        if (solid) fillPaint = fillPaintOf(paint);
    }

    @Override
    public List<PointF> getPoints() {
        // The bounds are sorted first, so a drag upward still puts the apex on top: a start of (0,
        // 60) with width 40 and height -60 gives an apex at (20, 0) and a base from (40, 60) to
        // (0, 60).
        RectF r = getBoundary();
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(r.centerX(), r.top));
        points.add(new PointF(r.right, r.bottom));
        points.add(new PointF(r.left, r.bottom));
        return points;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), true, fillPaint);
    }
}
