package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * An ellipse in the dragged box; a solid one is drawn with its paint filled.
 */
public class OvalShape extends BoxShape {
    private final boolean fill;

    public OvalShape(Paint paint, boolean fill) {
        super(paint);
        this.fill = fill;
        mPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
    }

    public Paint getFillPaint() {
        return fill ? mPaint : null;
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
    public List<PointF> getPoints() {
        List<PointF> points = new ArrayList<>();
        points.add(mSourcePoint);
        points.add(new PointF(mSourcePoint.x + width, mSourcePoint.y + height));
        return points;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        RectF r = getBoundary();
        matrix.mapRect(r);
        canvas.save();
        if (shapeRegionInfo != null) {
            canvas.clipRect(shapeRegionInfo.left, shapeRegionInfo.top, shapeRegionInfo.right, shapeRegionInfo.bottom);
        }
        canvas.rotate(rotateAngle, r.centerX(), r.centerY());
        canvas.drawOval(r, mPaint);
        canvas.restore();
    }
}
