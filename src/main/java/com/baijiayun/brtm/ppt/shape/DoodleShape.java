/*
 * Collects free-hand points in order, and the first point also becomes the start point. It draws
 * them as one path through drawPoints. When autoClosePath is set, the path is closed and painted
 * with the fill paint before the stroke; otherwise it stays open and unfilled. isInBoundary tests
 * the points' bounding box, while isTouchShape tests a square reach around each point.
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
 * A free-hand line through its points, open or closed (autoClosePath) and then optionally filled;
 * a doodle sent in segments carries the segment's index and isEnd on its last one.
 */
public class DoodleShape extends Shape {
    public boolean autoClosePath;
    public int index;
    public int isEnd;
    private final Paint fillPaint;
    private boolean smooth;
    private ArrayList<PointF> points = new ArrayList<>();

    public DoodleShape(Paint paint, Paint fillPaint, float rotate) {
        super(paint);
        this.fillPaint = fillPaint;
        mPaint.setStyle(Paint.Style.STROKE);
        rotateAngle = rotate;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
        // The list itself is kept. The start point is taken from it only when none is set yet, so
        // an empty list leaves it null.
        if (mSourcePoint == null && !points.isEmpty()) mSourcePoint = points.get(0);
    }

    @Override
    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public void appendPoint(PointF point) {
        if (mSourcePoint == null) mSourcePoint = point;
        points.add(point);
    }

    @Override
    public boolean isValid() {
        // One point alone is not valid; two points make the shortest line.
        return points.size() > 1;
    }

    @Override
    public RectF getBoundary() {
        // An empty list returns an empty rect, because boundsOf reads the first point.
        return points.isEmpty() ? new RectF() : boundsOf(points);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return getBoundary().contains(x, y);
    }

    /**
     * True when (x, y) lies near one of the points.
     */
    @Override
    public boolean isTouchShape(float x, float y) {
        // The test is a square, not a circle: with stroke width 4 the reach is 14, so a touch 14
        // px right and 14 px below a point still counts.
        float reach = mPaint.getStrokeWidth() + 10;
        for (PointF p : points) {
            if (Math.abs(p.x - x) <= reach && Math.abs(p.y - y) <= reach) return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        drawPoints(canvas, matrix, shapeRegionInfo, points, autoClosePath, autoClosePath ? fillPaint : null);
    }
}
