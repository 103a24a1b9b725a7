/*
 * Keeps an image's url and optional ratio alongside the BoxShape box. Drawing strokes the box's
 * four corners as a closed, unfilled outline, rotated by the constructor's angle about the
 * outline's centre.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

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

    /**
     * Returns the sorted box's corners rather than the drag's two ends, so a box dragged up and
     * left still starts at the top left: a start of (50, 40) with width -30 and height -20 gives
     * (20, 20), (50, 20), (50, 40) and (20, 40).
     */
    @Override
    public List<PointF> getPoints() {
        return corners();
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        // Closing joins the last corner to the first, and the null fill paint leaves the inside
        // unpainted.
        drawPoints(canvas, matrix, shapeRegionInfo, getPoints(), true, null);
    }
}
