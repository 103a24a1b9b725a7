package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * An image placed on the page, known by its url, box and rotation. The whiteboard shows its frame.
 */
public class BitmapShape extends BoxShape {
    private String url;
    private Float ratio;

    public BitmapShape(Paint paint, float rotate) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        rotateAngle = rotate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Float getRatio() {
        return ratio;
    }

    public void setRatio(Float ratio) {
        this.ratio = ratio;
    }

    @Override
    public List<PointF> getPoints() {
        RectF r = getBoundary();
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(r.left, r.top));
        points.add(new PointF(r.right, r.top));
        points.add(new PointF(r.right, r.bottom));
        points.add(new PointF(r.left, r.bottom));
        return points;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), true, null);
    }
}
