/*
 * Renders a text string as a StaticLayout anchored at the shape's source point, scaled by the view
 * matrix and wrapped at an optional maximum line width. onDraw is where the size gets resolved: it
 * rebuilds the layout, stores the mapped origin and the drawn width and height, then converts them
 * back to unscaled units. Hit and overlap tests read the screen-space values and getBoundary reads
 * the unscaled ones, so all three give real results only after a draw. A listener registered
 * beforehand receives the unscaled size on the next draw and is then dropped.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

public class TextShape extends Shape {
    private float maxLineWidth;
    private String mText;
    private float width, height;
    private float textSize;
    private float minWidth, minHeight;
    private boolean isFontWeight = false;
    private boolean isFontItalic = false;
    private IOnTextShapeChangeListener mOnShapeChangeListener;
    public StaticLayout layout;
    /**
     * Private copy of the constructor's paint; its size and typeface are overwritten on every
     * draw.
     */
    private final TextPaint textPaint;
    /**
     * Mapped screen position of the text origin from the last onDraw, read by isInBoundary and
     * isBoundaryOverlap.
     */
    private final float[] mPoints = new float[2];

    public TextShape(Paint paint) {
        super(paint);
        textPaint = new TextPaint(paint);
        textSize = textPaint.getTextSize();
    }

    @Override
    public void copyShape(Shape shape) {
        TextShape textShape = (TextShape) shape;
        setText(textShape.getText());
        setTextItalic(textShape.getFontItalic());
        setTextBold(textShape.getFontWeight());
        // Assigned directly, so the text-size floor in setMaxLineWidth is not applied; passing a
        // shape that is not a TextShape throws ClassCastException.
        maxLineWidth = textShape.getMaxLineWidth();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void appendPoint(PointF point) {

    }

    @Override
    public ArrayList<PointF> getPoints() {
        return null;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }


    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {
        if (mText == null) return;
        float[] values = new float[10];
        matrix.getValues(values);
        float scaleFactorX = values[Matrix.MSCALE_X];
        float scaleFactorY = values[Matrix.MSCALE_Y];
        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];
        // Font size follows the horizontal scale only; for example, size 20 at MSCALE_X 1.5 draws
        // at 30.
        textPaint.setTextSize(textSize * values[Matrix.MSCALE_X]);
        textPaint.setFakeBoldText(isFontWeight);
        if (isFontItalic) {
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
        } else
            textPaint.setTypeface(Typeface.SANS_SERIF);
        // no line width limit unless a positive max line width is set
        float w = Integer.MAX_VALUE;
        if (maxLineWidth > 0) {
            w = maxLineWidth;
        }
        // Wrap width is converted to screen units: a maximum of 200 at scale 1.5 wraps at 300.
        // With no limit set, the float-to-int cast saturates at Integer.MAX_VALUE.
        w *= scaleFactorX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(mText, 0, mText.length(), textPaint, (int) w).build();
        } else
            layout = new StaticLayout(mText, textPaint, (int) w,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        canvas.save();
        float[] points = new float[2];
        points[0] = mSourcePoint.x;
        points[1] = mSourcePoint.y;
        matrix.mapPoints(points);
        mPoints[0] = points[0];
        mPoints[1] = points[1];
        if (shapeRegionInfo != null) {
            // The clip region is shifted by the matrix translation but not scaled.
            canvas.clipRect(shapeRegionInfo.left + translateX, shapeRegionInfo.top + translateY,
                    shapeRegionInfo.right + translateX, shapeRegionInfo.bottom + translateY);
        }
        canvas.translate(mPoints[0], mPoints[1]);
        layout.draw(canvas);
        canvas.restore();
        // Takes the narrower of the unwrapped text width and the layout width, so short text is
        // not reported at the full wrap width.
        width = Math.min(textPaint.measureText(mText), layout.getWidth());
        height = layout.getHeight();
        // Dividing by the scale gives sizes in source units, which getBoundary adds to the
        // unmapped origin.
        minWidth = width / scaleFactorX;
        minHeight = layout.getHeight() / scaleFactorY;
        if (mOnShapeChangeListener != null) {
            mOnShapeChangeListener.onTextShapeChange(canvas, minWidth, minHeight);
            // Cleared after one call, so each registration fires only once.
            mOnShapeChangeListener = null;
        }
    }

    @Override
    public void scaleShapeBy(int direction, float dx, float dy, float x, float y, RectF region, boolean maintainRatio) {

    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    @Override
    public RectF getBoundary() {
        RectF rectF = new RectF();
        rectF.left = mSourcePoint.x;
        rectF.top = mSourcePoint.y;
        // Before the first draw, minWidth and minHeight are zero, so this returns an empty box at
        // the origin.
        rectF.right = mSourcePoint.x + minWidth;
        rectF.bottom = mSourcePoint.y + minHeight;
        return rectF;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Compares against the mapped origin and the screen-space width and height from the last
        // draw.
        return (x >= mPoints[0] && x <= mPoints[0] + width &&
                y >= mPoints[1] && y <= mPoints[1] + height);
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return true;
    }


    @Override
    public boolean isBoundaryOverlap(RectF rectF) {
        if (rectF.right < mPoints[0]) return false;
        if (rectF.bottom < mPoints[1]) return false;
        if (mPoints[0] + width < rectF.left) return false;
        if (mPoints[1] + height < rectF.top) return false;
        return true;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public boolean getFontItalic() {
        return isFontItalic;
    }

    public void setTextItalic(boolean textItalic) {
        isFontItalic = textItalic;
    }

    public boolean getFontWeight() {
        return isFontWeight;
    }

    public void setTextBold(boolean textBold) {
        isFontWeight = textBold;
    }

    public float getTextHeight(float scale) {
        if (layout == null) return 0;
        return layout.getHeight() / scale;
    }

    public float getTextWidth(float scale) {
        if (layout == null) return 0;
        // Uses the same width rule as onDraw, converted by the caller's scale instead of the
        // matrix.
        return Math.min(textPaint.measureText(mText), layout.getWidth()) / scale;
    }

    public float getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setMaxLineWidth(float maxLineWidth) {
        // Never stored below the current text size; for example, 10 with size 24 stores 24.
        this.maxLineWidth = Math.max(maxLineWidth, textSize);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The paint size set here is replaced by the scaled size on the next onDraw.
        textPaint.setTextSize(textSize);
    }

    public float getTextSize() {
        return textSize;
    }

    public void setOnShapeChangeListener(IOnTextShapeChangeListener onShapeChangeListener) {
        this.mOnShapeChangeListener = onShapeChangeListener;
    }

    public interface IOnTextShapeChangeListener {
        void onTextShapeChange(Canvas canvas, float width, float height);
    }
}
