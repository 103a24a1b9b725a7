/*
 * Draws one straight segment from the base shape's source point to an end point that appendPoint
 * sets, each call replacing the previous end. onDraw maps both points through the view matrix,
 * strokes the segment and caches the mapped bounding box. isInBoundary reads that cached box, so
 * its hit tests follow the last draw. getBoundary and isBoundaryOverlap instead work on the
 * unmapped points.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class StraightLineShape extends Shape {


    /**
     * Screen-space box of the segment as of the last onDraw; all zero until the first draw.
     */
    private float left, right, top, bottom;
    private PointF endPoint;
    private ArrayList<PointF> mPoints = new ArrayList<>();

    public StraightLineShape(Paint paint) {
        super(paint);
    }

    @Override
    public void appendPoint(PointF point) {
        // Stores the reference itself, so moveShapeBy later shifts the caller's PointF as well.
        endPoint = point;
    }

    @Override
    public boolean isValid() {
        return endPoint != null && mSourcePoint != null;
    }

    @Override
    public void copyShape(Shape shape) {

    }


    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return mPoints;
    }

    @Override
    public RectF getBoundary() {
        // Example: start (10,20) and end (4,8) give left 4, top 8, right 10, bottom 20.
        float _left = Math.min(mSourcePoint.x, endPoint.x);
        float _top = Math.min(mSourcePoint.y, endPoint.y);
        float _right = Math.max(mSourcePoint.x, endPoint.x);
        float _bottom = Math.max(mSourcePoint.y, endPoint.y);
        return new RectF(_left, _top, _right, _bottom);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
       return left <= x && right >= x && top <= y && bottom >= y;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isBoundaryOverlap(RectF rectF) {
        float _left = Math.min(mSourcePoint.x, endPoint.x);
        float _right = Math.max(mSourcePoint.x, endPoint.x);
        float _top = Math.min(mSourcePoint.y, endPoint.y);
        float _bottom = Math.max(mSourcePoint.y, endPoint.y);

        // Separating-axis test on the unmapped box; since the comparisons are strict, edges that
        // only touch still count as overlapping.
        if (rectF.right < _left) {
            return false;
        }
        if (rectF.bottom < _top) {
            return false;
        }
        if (_right < rectF.left) {
            return false;
        }
        if (_bottom < rectF.top) {
            return false;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        float[] points = new float[4];
        points[0] = mSourcePoint.x;
        points[1] = mSourcePoint.y;
        points[2] = endPoint.x;
        points[3] = endPoint.y;
        matrix.mapPoints(points);
        // Rebuilt on each draw from the unmapped endpoint objects themselves, so getPoints shares
        // them with this shape.
        mPoints.clear();
        mPoints.add(mSourcePoint);
        mPoints.add(endPoint);
        // Taken from the mapped coordinates, so isInBoundary compares against positions after the
        // matrix transform.
        left = Math.min(points[0], points[2]);
        right = Math.max(points[0], points[2]);
        top = Math.min(points[1], points[3]);
        bottom = Math.max(points[1], points[3]);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        canvas.drawPath(path, mPaint);
    }

    @Override
    public void scaleShapeBy(int direction, float dx, float dy, float x, float y, RectF region, boolean maintainRatio) {

    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
        endPoint.x += dx;
        endPoint.y += dy;
    }
}
