/*
 * Draws an ellipse in the sorted, matrix-mapped box, clipped to the region and rotated about its
 * centre. A solid oval is drawn with its own paint set to fill, and that same paint is also
 * exposed as fillPaint.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An ellipse in the dragged box; a solid one is drawn with its paint filled.
 */
public class OvalShape extends BoxShape {
    public OvalShape(Paint paint, boolean fill) {
        super(paint);
        mPaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        if (fill) fillPaint = mPaint;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        RectF r = getBoundary();
        // mapRect stores the bounds of the mapped box, so the oval stays axis-aligned until the
        // canvas rotation is applied.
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
