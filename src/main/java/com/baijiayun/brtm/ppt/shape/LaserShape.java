/*
 * Holds a single point, which each appendPoint replaces. It draws that point through the matrix as
 * the shared laser bitmap centred on the spot, or as a filled circle of fixed radius. It never
 * reports a touch or a hit inside its bounds, so taps pass through it, and setValid hides it
 * without dropping the point.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.brtm.context.BRTMConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The laser pointer: one point, drawn as BRTMConstants.LASER_BITMAP when one is set, else as a
 * dot in the paint's colour.
 */
public class LaserShape extends Shape {
    /**
     * drawCircle applies this radius after mapping, in screen pixels, while getBoundary adds it to
     * the unmapped point.
     */
    private static final float RADIUS = 12;
    private boolean valid = true;

    public LaserShape(Paint paint) {
        super(paint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean isValid() {
        return valid && mSourcePoint != null;
    }

    @Override
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();
        if (mSourcePoint != null) points.add(mSourcePoint);
        return points;
    }

    @Override
    public void appendPoint(PointF point) {
        mSourcePoint = point;
    }

    @Override
    public RectF getBoundary() {
        // The start point is read without a null check, so call this only after a point has been
        // set.
        return new RectF(mSourcePoint.x - RADIUS, mSourcePoint.y - RADIUS, mSourcePoint.x + RADIUS, mSourcePoint.y + RADIUS);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return false;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        if (!isValid()) return;
        float[] p = {mSourcePoint.x, mSourcePoint.y};
        matrix.mapPoints(p);
        if (BRTMConstants.LASER_BITMAP != null) {
            // Subtracting half the bitmap's size centres it on the mapped point: a 24 by 24 bitmap
            // at (100, 80) is drawn from (88, 68).
            canvas.drawBitmap(BRTMConstants.LASER_BITMAP, p[0] - BRTMConstants.LASER_BITMAP.getWidth() / 2f,
                    p[1] - BRTMConstants.LASER_BITMAP.getHeight() / 2f, null);
        } else {
            canvas.drawCircle(p[0], p[1], RADIUS, mPaint);
        }
    }
}
