package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/**
 * A whiteboard shape: a start point, a paint and a rotation in degrees, with its hit tests and
 * drawing. Coordinates are view pixels; onDraw maps them through the given matrix.
 */
public abstract class Shape {
    public String id;
    public String number;
    public String name;
    public int dashType;
    public float rotateAngle;
    /**
     * Null until a point is set or appended. Most subclasses dereference it in getPoints and
     * getBoundary.
     */
    protected PointF mSourcePoint;
    /**
     * The caller's paint, not a copy. Subclass constructors set its style, so a paint shared by
     * several shapes keeps the last style set.
     */
    protected Paint mPaint;

    public Shape(Paint paint) {
        this.mPaint = paint;
    }

    public PointF getSourcePoint() {
        return mSourcePoint;
    }

    public void setSourcePoint(PointF sourcePoint) {
        this.mSourcePoint = sourcePoint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * Rotates (x, y) around (cx, cy) by the given degrees.
     */
    public PointF calcRotatePoint(float x, float y, float cx, float cy, float degrees) {
        double rad = Math.toRadians(degrees);
        float dx = x - cx, dy = y - cy;
        // In y-down view coordinates, positive degrees turn clockwise on screen. For example, (1,
        // 0) around (0, 0) by 90 gives (0, 1).
        return new PointF((float) (cx + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (cy + dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    /**
     * The angle in degrees, 0 to 360, turning from the ray (cx, cy)-(x1, y1) to the ray
     * (cx, cy)-(x2, y2).
     */
    public float getIncludedAngle(float cx, float cy, float x1, float y1, float x2, float y2) {
        double a = Math.toDegrees(Math.atan2(y2 - cy, x2 - cx) - Math.atan2(y1 - cy, x1 - cx));
        // The atan2 difference lies in (-360, 360); adding 360 and taking % 360 brings it to [0,
        // 360). For example, -90 becomes 270.
        return (float) ((a + 360) % 360);
    }

    /**
     * Draws the points as one path through the matrix, closed when asked, filled with fillPaint
     * when it is set, and clipped to the region.
     */
    protected void drawPoints(Canvas canvas, Matrix matrix, ShapeRegionInfo region, List<PointF> points, boolean close, Paint fillPaint) {
        // Null or empty lists draw nothing.
        if (points == null || points.isEmpty()) return;
        float[] xy = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            xy[2 * i] = points.get(i).x;
            xy[2 * i + 1] = points.get(i).y;
        }
        // Points are mapped before the path is built, so the stroke width stays in screen pixels
        // at any zoom.
        matrix.mapPoints(xy);
        Path path = new Path();
        // A single point gives only a moveTo, which draws nothing visible.
        path.moveTo(xy[0], xy[1]);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(xy[2 * i], xy[2 * i + 1]);
        }
        if (close) path.close();
        canvas.save();
        // The clip is applied before the rotation, so it stays axis-aligned on screen.
        if (region != null) canvas.clipRect(region.left, region.top, region.right, region.bottom);
        if (rotateAngle != 0) {
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Turns around the centre of the mapped path, not around the start point.
            canvas.rotate(rotateAngle, bounds.centerX(), bounds.centerY());
        }
        // Fill goes first, so the outline lies on top of it.
        if (fillPaint != null) canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, mPaint);
        // Undoes the clip and rotation before the next shape draws.
        canvas.restore();
    }

    /**
     * The bounding box of the points.
     */
    protected static RectF boundsOf(List<PointF> points) {
        // Reads the first point, so an empty list throws. Callers check for emptiness first.
        RectF r = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF p : points) {
            r.union(p.x, p.y);
        }
        return r;
    }

    public abstract List<PointF> getPoints();

    public abstract void appendPoint(PointF point);

    public abstract boolean isValid();

    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    public abstract RectF getBoundary();

    public abstract boolean isInBoundary(float x, float y);

    public abstract boolean isTouchShape(float x, float y);

    /**
     * No region, so no clip.
     */
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    public abstract void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo);

    // Copying, the overlap test, moving and scaling belong to the shapes that the editing tools
    // work on (text, line, selection box), which override these.

    public void copyShape(Shape shape) {
    }

    public boolean isBoundaryOverlap(RectF rectF) {
        return false;
    }

    public void scaleShapeBy(int direction, float dx, float dy, float x, float y, RectF region, boolean maintainRatio) {
    }

    public void moveShapeBy(float dx, float dy) {
    }
}
