package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A received arrow: a line of the paint's width from the start point to (ex, ey) with a filled
 * head, laid out by measureArrow.
 */
public class ArrowShape extends BoxShape {
    private final List<PointF> head = new ArrayList<>();

    public ArrowShape(Paint paint) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Stores the end as an offset from the start point, so the start must be set first. Moving the
     * start later moves the end with it.
     */
    public void setEx(int ex) {
        width = ex - mSourcePoint.x;
    }

    public void setEy(int ey) {
        height = ey - mSourcePoint.y;
    }

    /**
     * Lays out the head at the end point from the line's direction and width.
     */
    public void measureArrow() {
        head.clear();
        float len = (float) Math.hypot(width, height);
        // A zero-length arrow gets no head, and only its shaft points are drawn.
        if (len == 0) return;
        float ux = width / len, uy = height / len;
        // For example, stroke 4 gives a head 4*3+10 = 22 long. The cap at the line length keeps a
        // short arrow's head from reaching past the start.
        float size = Math.min(len, mPaint.getStrokeWidth() * 3 + 10);
        float ex = mSourcePoint.x + width, ey = mSourcePoint.y + height;
        float bx = ex - ux * size, by = ey - uy * size;
        head.add(new PointF(ex, ey));
        // The base corners sit size/2 to either side along the perpendicular (-uy, ux).
        head.add(new PointF(bx - uy * size / 2, by + ux * size / 2));
        head.add(new PointF(bx + uy * size / 2, by - ux * size / 2));
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // The head is not rebuilt here, so measureArrow must run after every change of the end.
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), false, null);
        drawPoints(canvas, matrix, shapeRegionInfo, head, true, BoxShape.fillPaintOf(mPaint));
    }
}
