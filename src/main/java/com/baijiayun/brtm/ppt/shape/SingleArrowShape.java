/*
 * Builds the arrow as one closed outline of points from the start point and the drag offset held
 * by BoxShape, then draws it through drawPoints with the optional fill paint. The shaft is as wide
 * as the stroke, and each head is a triangle whose length is capped both by the arrow's length and
 * by the stroke width.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * An arrow from the start point to the dragged end, drawn as one outline: a shaft as wide as the
 * stroke and a head at the end, or at both ends for a double arrow.
 */
public class SingleArrowShape extends BoxShape {
    /**
     * Adds a head at the start point as well as at the end.
     */
    private final boolean doubleArrow;

    public SingleArrowShape(Paint paint, boolean fill, boolean doubleArrow) {
        super(paint);
        this.doubleArrow = doubleArrow;
        // The outline is stroked with mPaint; any fill uses a separate paint built from the same
        // one.
        mPaint.setStyle(Paint.Style.STROKE);
        if (fill) fillPaint = BoxShape.fillPaintOf(paint);
    }

    @Override
    public List<PointF> getPoints() {
        float sx = mSourcePoint.x, sy = mSourcePoint.y, ex = sx + width, ey = sy + height;
        float len = (float) Math.hypot(width, height);
        List<PointF> points = new ArrayList<>();
        // A zero-length drag gives a single point instead of dividing by zero below.
        if (len == 0) {
            points.add(new PointF(sx, sy));
            return points;
        }
        // unit vectors along the arrow and across it
        float ux = width / len, uy = height / len, nx = -uy, ny = ux;
        // Half the shaft width; a stroke thinner than 2 px still gets a shaft 2 px wide.
        float half = Math.max(mPaint.getStrokeWidth(), 2) / 2;
        // Example: a 100 px horizontal drag with stroke 4 gives half 2, head min(100, 26) = 26 and
        // wing 13, so the head base sits at sx + 74. For a double arrow the len/2 cap keeps the
        // heads from overlapping: a 30 px drag gives two 15 px heads meeting in the middle.
        float head = Math.min(len / (doubleArrow ? 2 : 1), half * 8 + 10);
        float wing = head / 2;
        float tx = ex - ux * head, ty = ey - uy * head;
        if (doubleArrow) {
            float bx = sx + ux * head, by = sy + uy * head;
            // Ten points: the start tip, then its wing and shaft edge on one side, the end head,
            // and back along the other side.
            points.add(new PointF(sx, sy));
            points.add(new PointF(bx + nx * wing, by + ny * wing));
            points.add(new PointF(bx + nx * half, by + ny * half));
            points.add(new PointF(tx + nx * half, ty + ny * half));
            points.add(new PointF(tx + nx * wing, ty + ny * wing));
            points.add(new PointF(ex, ey));
            points.add(new PointF(tx - nx * wing, ty - ny * wing));
            points.add(new PointF(tx - nx * half, ty - ny * half));
            points.add(new PointF(bx - nx * half, by - ny * half));
            points.add(new PointF(bx - nx * wing, by - ny * wing));
        } else {
            // Seven points running from the shaft edge at the start to the head base, out to the
            // wing, to the tip and back; with the example above they are (sx, sy+2), (sx+74,
            // sy+2), (sx+74, sy+13), (sx+100, sy), (sx+74, sy-13), (sx+74, sy-2), (sx, sy-2).
            points.add(new PointF(sx + nx * half, sy + ny * half));
            points.add(new PointF(tx + nx * half, ty + ny * half));
            points.add(new PointF(tx + nx * wing, ty + ny * wing));
            points.add(new PointF(ex, ey));
            points.add(new PointF(tx - nx * wing, ty - ny * wing));
            points.add(new PointF(tx - nx * half, ty - ny * half));
            points.add(new PointF(sx - nx * half, sy - ny * half));
        }
        return points;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), true, fillPaint);
    }
}
