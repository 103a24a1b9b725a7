/*
 * Keeps a rectangle as a source corner plus signed width and height, and uses it as an editable
 * selection frame. It draws the outline, eight square resize handles, an optional rotate handle
 * with the current angle, and optional owner-name labels above the frame. A caller sets the frame
 * through setSelectedStartPoint then setSelectedEndPoint, appendPoint or setBoundaryRect, finds
 * the handle under a pointer with getOperatorAt, stores it with setScaleOperatorDir, and then
 * calls getScaleParams on each move to get scale ratios and offsets. getOperatorAt and
 * getScaleParams share the nine control points from getRotateBoundaryPoint, and getScaleParams may
 * rewrite scaleOperatorDir or rotateAngle as a side effect.
 */
package com.baijiayun.brtm.ppt.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baijiayun.brtm.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RectBoundaryShape extends Shape {

    /**
     * Signed extents from mSourcePoint to the opposite corner. Either can be negative when the
     * frame was dragged up or left, so bounds are derived with min/max rather than by taking
     * mSourcePoint as the top-left.
     */
    private float width, height;
    private Paint mPaintTextBg, scalePointPaint;
    private TextPaint mPaintText;
    /**
     * Text and spacing metrics in pixels, converted from dip once in the constructor.
     * mTextBgHeight also sizes the rotate handle and sets its distance above the top edge.
     */
    private float mTextHeight, mTextTopPadding, mTextBgHeight, mTextLeftPadding, mTextSpacingHeight, mTextSpacingWidth, mCircleSpacing;
    /**
     * Set by each onDraw call to the mapped centre minus the half extents, which is the mapped
     * top-left before rotation.
     */
    private float mRotateDeviationX, mRotateDeviationY;
    private float mCenterX, mCenterY;
    /**
     * Centre of the rotate-handle circle in the canvas's local, rotated coordinates, as last
     * drawn.
     */
    private float mCircleCenterX, mCircleCenterY;
    /**
     * Extra slop added on each side of a handle's hit box in getOperatorAt. Together with the
     * 5-unit half width, a handle accepts touches up to 25 units from its point on each axis.
     */
    private final int REDUNDANT_WIDTH = 20;
    private static final int SCALE_OPERATOR_RECT_HALF_WIDTH = 5;
    /**
     * Handle ids. scaleOperatorDir holds one of these, ROTATE_OPERATOR, or -1 for none. The
     * numbering differs from the index order of getRotateBoundaryPoint, so getOperatorAt maps each
     * index to its id explicitly.
     */
    public static final int SCALE_OPERATOR_LEFT_TOP = 0;
    public static final int SCALE_OPERATOR_LEFT_MIDDLE = 1;
    public static final int SCALE_OPERATOR_LEFT_BOTTOM = 2;
    public static final int SCALE_OPERATOR_MIDDLE_BOTTOM = 3;
    public static final int SCALE_OPERATOR_RIGHT_BOTTOM = 4;
    public static final int SCALE_OPERATOR_RIGHT_MIDDLE = 5;
    public static final int SCALE_OPERATOR_RIGHT_TOP = 6;
    public static final int SCALE_OPERATOR_MIDDLE_TOP = 7;
    /**
     * -1 means no handle is active, and getScaleParams returns null in that state.
     */
    private int scaleOperatorDir = -1;
    private boolean isScaleEnable = true;
    private boolean isShowPaintOwnerEnable = false;
    private boolean isRotateEnable = false;
    private boolean isRatioScaleEnable = false;

    public static final int ROTATE_OPERATOR = 8;
    /**
     * Minimum distance, in shape units, that the pointer must keep from the opposite edge or
     * corner. A closer drag makes getScaleParams return null instead of shrinking the frame to
     * near zero.
     */
    public static final int miniScaleTo = 3;

    /**
     * Names drawn as labels above the frame when isShowPaintOwnerEnable is set and rotateAngle is
     * 0.
     */
    private List<String> ownerList;

    /**
     * Origin offset of the local canvas (the negative half extents), recorded by onDraw.
     */
    private float textX, textY;

    /**
     * The outline uses the supplied paint with its style switched to STROKE. Handles and the
     * rotate circle are filled white, and labels are white 12dip text on a translucent grey
     * rounded background.
     */
    public RectBoundaryShape(Paint paint, Context context) {
        super(paint);
        mPaint.setStyle(Paint.Style.STROKE);
        scalePointPaint = new Paint();
        scalePointPaint.setColor(Color.WHITE);
        scalePointPaint.setStyle(Paint.Style.FILL);

        mPaintTextBg = new Paint();
        mPaintTextBg.setStyle(Paint.Style.FILL);
        mPaintTextBg.setColor(Color.parseColor("#889B9B9B"));
        mPaintTextBg.setAntiAlias(true);
        mPaintText = new TextPaint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(DisplayUtils.dip2px(context, 12));
        mPaintText.setAntiAlias(true);
        // Height of one label row. Adding the 2dip padding above and below gives mTextBgHeight;
        // for example, a 16 px text height with 2 px padding gives a 20 px background.
        mTextHeight = mPaintText.descent() - mPaintText.ascent();
        mTextTopPadding = DisplayUtils.dip2px(context, 2);
        mTextBgHeight = mTextHeight + 2 * mTextTopPadding;
        mTextLeftPadding = DisplayUtils.dip2px(context, 4);
        mTextSpacingHeight = DisplayUtils.dip2px(context, 4);
        mTextSpacingWidth = DisplayUtils.dip2px(context, 2);
        mCircleSpacing = DisplayUtils.dip2px(context, 4);
    }

    @Override
    public void appendPoint(PointF point) {
        // Called while dragging out the frame, with the drag point becoming the opposite corner.
        // Dragging left of or above the start therefore gives a negative width or height.
        width = point.x - mSourcePoint.x;
        height = point.y - mSourcePoint.y;
    }

    @Override
    public void copyShape(Shape shape) {

        // Only width and height are taken from the other shape; source point and angle stay as
        // they are. The cast throws ClassCastException if the shape is not a RectBoundaryShape.
        RectBoundaryShape rectBoundaryShape = (RectBoundaryShape) shape;

        width = rectBoundaryShape.getWidth();
        height = rectBoundaryShape.getHeight();

    }

    @Override
    public RectF getBoundary() {

        // Builds normalised, unrotated bounds. For example, source (100,50) with width -40 and
        // height 30 gives left 60, right 100, top 50, bottom 80.
        RectF boundaryRect = new RectF();
        boundaryRect.left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        boundaryRect.bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);
        boundaryRect.right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        boundaryRect.top = Math.min(mSourcePoint.y, mSourcePoint.y + height);

        return boundaryRect;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public ArrayList<PointF> getPoints() {

        // Returns a closed outline of five points, starting and ending at the source corner. The
        // first and last entries are the same mSourcePoint instance rather than copies, so
        // moveShapeBy changes them in place.
        ArrayList<PointF> points = new ArrayList<>();

        points.add(mSourcePoint);

        PointF rightTopPoint = new PointF(mSourcePoint.x + width, mSourcePoint.y);
        points.add(rightTopPoint);

        PointF rightBottomPoint = new PointF(mSourcePoint.x + width, mSourcePoint.y + height);
        points.add(rightBottomPoint);

        PointF leftBottomPoint = new PointF(mSourcePoint.x, mSourcePoint.y + height);
        points.add(leftBottomPoint);

        points.add(mSourcePoint);

        return points;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public void scaleShapeBy(int controlPoint, float x, float y, float deltaX, float deltaY, RectF boundary, boolean saveRatio) {
    }

    public int getScaleOperatorDir() {
        return scaleOperatorDir;
    }

    /**
     * Store the value from getOperatorAt here before calling getScaleParams. getScaleParams may
     * overwrite it when a drag crosses an edge.
     */
    public void setScaleOperatorDir(int scaleOperatorDir) {
        this.scaleOperatorDir = scaleOperatorDir;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public boolean isBoundaryOverlap(RectF r) {
        // Uses strict comparisons, so touching edges count as overlap: r.right equal to left still
        // overlaps. rotateAngle is ignored here.
        float left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);

        return !(((r.right < left)
                || (r.bottom < top)
                || (right < r.left)
                || (bottom < r.top)));
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        // Inclusive test against the unrotated, normalised bounds. Unlike getOperatorAt, this test
        // ignores rotateAngle.
        float left = Math.min(mSourcePoint.x, mSourcePoint.x + width);
        float right = Math.max(mSourcePoint.x, mSourcePoint.x + width);
        float top = Math.min(mSourcePoint.y, mSourcePoint.y + height);
        float bottom = Math.max(mSourcePoint.y, mSourcePoint.y + height);

        return (x >= left && x <= right && y >=top && y <= bottom);
    }

    /**
     * Returns the handle under (x, y), or -1. The control points from getRotateBoundaryPoint use
     * mSourcePoint, width and height with no matrix applied, so the caller must pass coordinates
     * in that same space. Each handle accepts an axis-aligned square reaching 25 units each way
     * from its rotated point. The tests run in array order and the first hit wins: on a
     * 30-unit-wide frame, a touch 10 units right of the left-top point matches LEFT_TOP before
     * MIDDLE_TOP.
     */
    public int getOperatorAt(float x, float y) {
        int operator = -1;

        //计算rect 旋转后的各控制点
        PointF[] rectRect = getRotateBoundaryPoint();

        if(x >= rectRect[0].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[0].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[0].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[0].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_LEFT_TOP;
        } else if (x >= rectRect[1].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[1].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[1].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[1].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_MIDDLE_TOP;
        } else if (x >= rectRect[2].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[2].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[2].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[2].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_RIGHT_TOP;
        } else if (x >= rectRect[3].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[3].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[3].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[3].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_LEFT_MIDDLE;
        } else if (x >= rectRect[4].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[4].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[4].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[4].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_RIGHT_MIDDLE;
        } else if (x >= rectRect[5].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[5].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[5].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[5].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_LEFT_BOTTOM;
        } else if (x >= rectRect[6].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[6].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[6].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[6].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_MIDDLE_BOTTOM;
        } else if (x >= rectRect[7].x - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && x <= rectRect[7].x + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH
                && y >= rectRect[7].y - SCALE_OPERATOR_RECT_HALF_WIDTH - REDUNDANT_WIDTH
                && y <= rectRect[7].y + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            operator =  SCALE_OPERATOR_RIGHT_BOTTOM;
        } else if (x >= rectRect[8].x - mTextBgHeight / 3 && x <= rectRect[8].x + mTextBgHeight / 3 && y >= rectRect[8].y - mTextBgHeight / 3 && y <= rectRect[8].y + mTextBgHeight / 3 + SCALE_OPERATOR_RECT_HALF_WIDTH + REDUNDANT_WIDTH) {
            if (!isRotateEnable) {
                operator = -1;
            } else {
                operator = ROTATE_OPERATOR;
            }
        }else {
            operator = -1;
        }
        return operator;
    }

    /**
     * Returns nine points rotated by rotateAngle around the rectangle's centre, in this fixed
     * order: 0 left-top, 1 middle-top, 2 right-top, 3 left-middle, 4 right-middle, 5 left-bottom,
     * 6 middle-bottom, 7 right-bottom, 8 rotate handle. getOperatorAt and getScaleParams index
     * this array by position, so the order must not change.
     */
    private PointF[] getRotateBoundaryPoint() {
        //计算rect 旋转后的各控制点
        PointF[] rectRect = new PointF[9];
        // The pivot is the frame's centre computed from the signed extents, so it holds for
        // negative width or height too. Point 8 sits above the top edge by mCircleSpacing plus
        // mTextBgHeight, the same offset onDraw uses for the circle.
        float mRectLeft = mSourcePoint.x;
        float mRectTop = mSourcePoint.y;
        float rotatePointX = mRectLeft + width / 2;
        float rotatePointY = mRectTop + height / 2;
        rectRect[0] =  calcRotatePoint(mRectLeft, mRectTop, rotatePointX, rotatePointY, rotateAngle);
        rectRect[1] =  calcRotatePoint(mRectLeft + width / 2, mRectTop, rotatePointX, rotatePointY, rotateAngle);
        rectRect[2] =  calcRotatePoint(mRectLeft + width, mRectTop, rotatePointX, rotatePointY, rotateAngle);
        rectRect[3] =  calcRotatePoint(mRectLeft, mRectTop + height / 2, rotatePointX, rotatePointY, rotateAngle);
        rectRect[4] =  calcRotatePoint(mRectLeft + width, mRectTop + height / 2, rotatePointX, rotatePointY, rotateAngle);
        rectRect[5] =  calcRotatePoint(mRectLeft, mRectTop + height, rotatePointX, rotatePointY, rotateAngle);
        rectRect[6] =  calcRotatePoint(mRectLeft + width / 2, mRectTop + height, rotatePointX, rotatePointY, rotateAngle);
        rectRect[7] =  calcRotatePoint(mRectLeft + width, mRectTop + height, rotatePointX, rotatePointY, rotateAngle);
        rectRect[8] =  calcRotatePoint(rotatePointX, mRectTop - mCircleSpacing - mTextBgHeight, rotatePointX, rotatePointY, rotateAngle);

        return rectRect;
    }

    /**
     * Turns a pointer position, while the active handle is dragged, into {ratioX, ratioY, moveX,
     * moveY}: the scale factors along the frame's own axes and the growth in units on the dragged
     * side. Any axis an edge handle does not move keeps ratio 1 and move 0. Width and height must
     * be non-zero (see isValid), since they are divisors. Returns null when no handle is active or
     * when the pointer is within miniScaleTo of the opposite edge.
     */
    public float[] getScaleParams(float x, float y) {
        if (this.scaleOperatorDir < 0) {
            return null;
        }
        float ratioX = 1.0f, ratioY = 1.0f, moveX = 0.0f, moveY = 0.0f;

        PointF[] rectRect = getRotateBoundaryPoint();

        // Converts the angle to radians. cos and sin project the pointer's offset from the handle
        // onto the frame's rotated x axis (cos, sin) and y axis (-sin, cos), with signs set per
        // handle so that dragging outward gives a positive move.
        double angle = (float) (rotateAngle * Math.PI / 180);
        float cosValue = (float) Math.cos(angle);
        float sinValue = (float) Math.sin(angle);
        // Pre-scale height, used in the aspect-locked case where moveY is rebuilt from ratioX.
        float bodyHeight = height;

        switch (this.scaleOperatorDir) {
            case SCALE_OPERATOR_LEFT_TOP:
                // The guard compares against the opposite corner in unrotated coordinates.
                if (Math.abs(x - (mSourcePoint.x + width)) < miniScaleTo || Math.abs(y - (mSourcePoint.y + height)) < miniScaleTo) {
                    return null;
                }
                // Worked case at angle 0: width 100, height 50, handle at (0,0) and pointer at
                // (-20,-10) give moveX 20, moveY 10, ratioX 1.2 and ratioY 1.2.
                moveX = (rectRect[0].x - x) * cosValue + (rectRect[0].y - y) * sinValue;
                moveY = -(rectRect[0].x - x) * sinValue + (rectRect[0].y - y) * cosValue;
                ratioX = (moveX + width) / width;
                ratioY = (moveY + height) / height;
                // A negative ratio means the pointer has crossed the opposite edge. The active
                // handle switches to its mirror so the next call measures from the new side; for
                // example, crossing only the right edge turns LEFT_TOP into RIGHT_TOP. This call
                // still returns the negative ratios.
                if (ratioX < 0 && ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (ratioX < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                }
                // With aspect locking, the vertical factor copies the horizontal one and moveY is
                // recomputed from the original height. With ratioX 1.2 and height 50, moveY
                // becomes 10 whatever the vertical drag was.
                if (isRatioScaleEnable) {
                    ratioY = ratioX;
                    moveY = (ratioY - 1) * bodyHeight;
                }
                break;
            case SCALE_OPERATOR_LEFT_MIDDLE:
                if (Math.abs(mSourcePoint.x + width - x) < miniScaleTo) {
                    return null;
                }
                // Edge handle, so only the horizontal projection is used; ratioY stays 1 and moveY
                // stays 0.
                moveX = (rectRect[3].x - x) * cosValue + (rectRect[3].y - y) * sinValue;
                ratioX = (moveX + width) / width;
                if (ratioX > 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_MIDDLE;
                } else {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_MIDDLE;
                }
                break;
            case SCALE_OPERATOR_LEFT_BOTTOM:
                if (Math.abs(x - (mSourcePoint.x + width)) < miniScaleTo || Math.abs(y - (mSourcePoint.y)) < miniScaleTo) {
                    return null;
                }
                // Same projection as the other corners, with signs arranged for a bottom handle so
                // that dragging down increases moveY.
                moveX = (rectRect[5].x - x) * cosValue - (y - rectRect[5].y) * sinValue;
                moveY = (rectRect[5].x - x) * sinValue + (y - rectRect[5].y) * cosValue;
                ratioX = (moveX + width) / width;
                ratioY = (moveY + height) / height;
                if (ratioX < 0 && ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                } else if (ratioX < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                } else if (ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                }
                if (isRatioScaleEnable) {
                    ratioY = ratioX;
                    moveY = (ratioY - 1) * bodyHeight;
                }
                break;
            case SCALE_OPERATOR_MIDDLE_BOTTOM:
                if (Math.abs(y - (mSourcePoint.y)) < miniScaleTo) {
                    return null;
                }
                // moveY is positive when the pointer moves outward below the bottom edge. At angle
                // 0 with height 50, a pointer 10 below the handle gives moveY 10 and ratioY 1.2.
                moveY = (rectRect[6].x - x) * sinValue - (rectRect[6].y - y) * cosValue;
                ratioY = (moveY + height) / height;
                if (ratioY >= 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_MIDDLE_BOTTOM;
                } else {
                    this.scaleOperatorDir = SCALE_OPERATOR_MIDDLE_TOP;
                }
                break;
            case SCALE_OPERATOR_RIGHT_BOTTOM:
                if (Math.abs(x - (mSourcePoint.x)) < miniScaleTo || Math.abs(y - (mSourcePoint.y)) < miniScaleTo) {
                    return null;
                }
                // At angle 0 this reduces to moveX = x - handle.x and moveY = y - handle.y.
                moveX = (x - rectRect[7].x) * cosValue - (rectRect[7].y - y) * sinValue;
                moveY = (rectRect[7].x - x) * sinValue + (y - rectRect[7].y) * cosValue;
                ratioX = (moveX + width) / width;
                ratioY = (moveY + height) / height;
                if (ratioX < 0 && ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (ratioX < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_TOP;
                }
                if (isRatioScaleEnable) {
                    ratioY = ratioX;
                    moveY = (ratioY - 1) * bodyHeight;
                }
                break;
            case SCALE_OPERATOR_RIGHT_MIDDLE:
                if (Math.abs(x - (mSourcePoint.x)) <= miniScaleTo) {
                    return null;
                }
                // At angle 0 this is x - handle.x, so dragging right grows the frame.
                moveX = (x - rectRect[4].x) * cosValue + (y - rectRect[4].y) * sinValue;
                ratioX = (moveX + width) / width;
                if (ratioX >= 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_MIDDLE;
                } else {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_MIDDLE;
                }
                break;
            case SCALE_OPERATOR_RIGHT_TOP:
                if (Math.abs(x - (mSourcePoint.x)) < miniScaleTo || Math.abs(y - (mSourcePoint.y + height)) < miniScaleTo) {
                    return null;
                }
                // At angle 0, moveX = x - handle.x and moveY = handle.y - y, both positive when
                // the pointer moves right and up.
                moveX = (x - rectRect[2].x) * cosValue + (-(rectRect[2].y - y) * sinValue);
                moveY = (x - rectRect[2].x) * sinValue + (rectRect[2].y - y) * cosValue;
                ratioX = (moveX + width) / width;
                ratioY = (moveY + height) / height;
                if (ratioX < 0 && ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_BOTTOM;
                } else if (ratioX < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_LEFT_TOP;
                } else if (ratioY < 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_RIGHT_BOTTOM;
                }
                if (isRatioScaleEnable) {
                    ratioY = ratioX;
                    moveY = (ratioY - 1) * bodyHeight;
                }
                break;
            case SCALE_OPERATOR_MIDDLE_TOP:
                if (Math.abs(mSourcePoint.y + height - y) < miniScaleTo) {
                    return null;
                }
                // At angle 0, moveY = handle.y - y, so dragging the top edge upward grows the
                // frame.
                moveY = (x - rectRect[1].x) * sinValue - (y - rectRect[1].y) * cosValue;
                ratioY = (moveY + height) / height;
                if (ratioY > 0) {
                    this.scaleOperatorDir = SCALE_OPERATOR_MIDDLE_TOP;
                } else {
                    this.scaleOperatorDir = SCALE_OPERATOR_MIDDLE_BOTTOM;
                }
                break;
            case ROTATE_OPERATOR:
                // The rotate case does no scaling. It updates rotateAngle from getIncludedAngle
                // around the frame centre and returns the identity {1, 1, 0, 0}.
                float mRectLeft = mSourcePoint.x;
                float mRectTop = mSourcePoint.y;
                float rotatePointX = mRectLeft + width / 2;
                float rotatePointY = mRectTop + height / 2;
                rotateAngle = getIncludedAngle(rotatePointX, rotatePointY, rotatePointX, 1 - mCircleSpacing - mTextBgHeight, x, y);
                break;
        }
        return new float[]{
                ratioX,
                ratioY,
                moveX,
                moveY
        };
    }

    public boolean isScaleEnable() {
        return isScaleEnable;
    }

    @Override
    public boolean isValid() {
        // A frame whose end point equals its start point on either axis is invalid. Requiring
        // non-zero extents also keeps the divisions in getScaleParams finite.
        return width != 0 && height != 0;
    }

    @Override
    public void moveShapeBy(float x, float y) {
        // Only the source corner moves; extents and angle are kept.
        mSourcePoint.x += x;
        mSourcePoint.y += y;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }


    /**
     * A null rect is ignored. The rect's left/top becomes the source point, and
     * RectF.width()/height() give right-left and bottom-top, so a sorted rect yields non-negative
     * extents.
     */
    public void setBoundaryRect(RectF boundaryRect) {
        if (null == boundaryRect) {
            return;
        }
        mSourcePoint.x = boundaryRect.left;
        mSourcePoint.y = boundaryRect.top;
        width = boundaryRect.width();
        height = boundaryRect.height();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The list is stored as given and read again on every onDraw.
     */
    public void setOwnerList(List<String> ownerList) {
        this.ownerList = ownerList;
    }

    /**
     * When on, the corner handles in getScaleParams force ratioY to equal ratioX; edge handles are
     * unaffected.
     */
    public void setRatioScaleEnable(boolean ratioScaleEnable) {
        isRatioScaleEnable = ratioScaleEnable;
    }

    /**
     * Controls both whether onDraw draws the rotate handle and whether getOperatorAt can return
     * ROTATE_OPERATOR.
     */
    public void setRotateEnable(boolean rotateEnable) {
        isRotateEnable = rotateEnable;
    }

    public void setScaleEnable(boolean scaleEnable) {
        isScaleEnable = scaleEnable;
    }

    /**
     * Must follow setSelectedStartPoint, because the extents are measured from the current
     * mSourcePoint.
     */
    public void setSelectedEndPoint(int x, int y) {

        width = x - mSourcePoint.x;
        height = y - mSourcePoint.y;
    }

    public void setSelectedStartPoint(int x, int y) {
        // Replaces the source point with a new object instead of mutating it, so points returned
        // earlier by getPoints keep the old position.
        mSourcePoint = new PointF(x, y);
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        isShowPaintOwnerEnable = showPaintOwnerEnable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Draws in screen space. It maps the two opposite corners through matrix and takes their
     * sorted bounds, then draws in a local frame that is moved to the mapped centre, rotated by
     * rotateAngle, and shifted back by the half extents.
     */
    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo shapeRegionInfo) {

        float[] points = new float[4];
        points[0] = mSourcePoint.x;
        points[1] = mSourcePoint.y;
        points[2] = mSourcePoint.x + width;
        points[3] = mSourcePoint.y + height;

        matrix.mapPoints(points);

        float rectLeft = Math.min(points[0], points[2]);
        float rectRight = Math.max(points[0], points[2]);
        float rectTop = Math.min(points[1], points[3]);
        float rectBottom = Math.max(points[1], points[3]);

        float centerWidth = rectRight - rectLeft; // 宽
        float centerHeight = rectBottom - rectTop; // 高

        // save is paired with restore on both exits below, including the early return when scaling
        // is disabled. Without that, the translation and rotation would carry over into later
        // drawing on this canvas.
        canvas.save();
        mCenterX = (rectLeft + rectRight) / 2;
        mCenterY = (rectTop + rectBottom) / 2;
        canvas.translate(mCenterX, mCenterY);
        canvas.rotate(rotateAngle);

        //计算旋转点坐标
        PointF[] boundaryPoint = new PointF[3];
        // calcRotatePoint gets the same centre and angle, and rotation keeps distances, so the
        // distances below are the half width and half height of the mapped frame. For example,
        // mapped bounds (10,20)-(110,80) give centre (60,50) and half extents 50 and 30.
        boundaryPoint[0] = calcRotatePoint(rectLeft, rectTop, mCenterX, mCenterY, rotateAngle);
        boundaryPoint[1] = calcRotatePoint(rectLeft, mCenterY, mCenterX, mCenterY, rotateAngle);
        boundaryPoint[2] = calcRotatePoint(mCenterX, rectTop, mCenterX, mCenterY, rotateAngle);

        float dX = Math.abs(mCenterX - boundaryPoint[1].x);
        float dY = Math.abs(mCenterY - boundaryPoint[1].y);
        double dX2 = Math.pow(Math.abs(mCenterX - boundaryPoint[2].x), 2);
        double dY2 = Math.pow(Math.abs(mCenterY - boundaryPoint[2].y), 2);
        // These locals shadow the width and height fields and hold the half extents rounded to
        // whole pixels; the fields are untouched.
        float width = Math.round(Math.sqrt(dX * dX + dY * dY));
        float height = Math.round(Math.sqrt(dX2 + dY2));

        // Moves the origin to the frame's top-left in the rotated frame, so locally the frame
        // spans about 0..2*halfWidth by 0..2*halfHeight.
        canvas.translate(-width, -height);

        textX = -width;
        textY = -height;

        // Subtracting centre minus half extent moves the mapped bounds into local coordinates. In
        // the example, deviation (10,20) turns (10,20)-(110,80) into (0,0)-(100,60), up to the
        // rounding above.
        float deviationX = mCenterX - width;
        float deviationY = mCenterY - height;
        mRotateDeviationX = deviationX;
        mRotateDeviationY = deviationY;
        rectLeft -= deviationX;
        rectTop -= deviationY;
        rectRight -= deviationX;
        rectBottom -= deviationY;

        // Owner labels are drawn only when the frame is unrotated, the feature is on, and the list
        // is non-empty.
        if (rotateAngle == 0) {
            if (ownerList != null && ownerList.size() > 0 && isShowPaintOwnerEnable) {
                float textLength = 0;
                int row = 1;
                // Labels flow left to right above the top edge. Each has a rounded background
                // mTextLeftPadding wider than its text on both sides, and labels are separated by
                // mTextSpacingWidth. Once the running width reaches 480 px a new row starts, one
                // mTextSpacingHeight plus mTextBgHeight higher, so rows stack upward.
                for (int i = 0; i < ownerList.size(); i++) {
                    float textWidth = TextUtils.isEmpty(ownerList.get(i)) ? 0 : mPaintText.measureText(ownerList.get(i));
                    float bgWidth = mTextLeftPadding * 2 + textWidth;
                    float bgLeft = rectLeft + textLength;
                    float bgTop = rectTop - (mTextSpacingHeight + mTextBgHeight) * row;
                    float bgBottom = mTextBgHeight + bgTop;
                    RectF rect = new RectF(bgLeft, bgTop, bgLeft + bgWidth, bgBottom);
                    canvas.drawRoundRect(rect, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);
                    if (!TextUtils.isEmpty(ownerList.get(i))) {
                        // The baseline sits mTextTopPadding plus mTextSpacingHeight above the
                        // bottom of the background.
                        canvas.drawText(ownerList.get(i), bgLeft + mTextLeftPadding, bgBottom - mTextTopPadding - mTextSpacingHeight, mPaintText);
                        textLength = textLength + bgWidth + mTextSpacingWidth;
                        // 超过宽度后换行
                        if (textLength >= 480) {
                            row++;
                            textLength = 0;
                        }
                    }
                }
            }
        }
        // The rotate handle is a white circle of radius mTextBgHeight/3, centred mCircleSpacing
        // plus mTextBgHeight above the top edge. A line in the outline paint joins it to the
        // midpoint of the top edge. Beside it a label shows the angle truncated to an int, so 45.7
        // shows as 45.
        if (isRotateEnable) {
            mCircleCenterX = (rectLeft + rectRight) / 2;
            mCircleCenterY = rectTop - mCircleSpacing - mTextBgHeight;
            canvas.drawCircle(mCircleCenterX, mCircleCenterY, mTextBgHeight / 3, scalePointPaint);
            canvas.drawLine(mCircleCenterX, mCircleCenterY + mTextBgHeight / 3, (rectLeft + rectRight) / 2, rectTop, mPaint);

            // The label background starts two thirds of a text height right of the circle centre
            // and is one mTextBgHeight tall. Its width fits the angle text plus padding on each
            // side.
            RectF rotateBackground = new RectF(mCircleCenterX + mTextHeight / 3 * 2,
                    mCircleCenterY + mTextBgHeight / 2 - mTextSpacingHeight - mTextBgHeight,
                    mTextLeftPadding * 2 + mPaintText.measureText(String.valueOf((int) rotateAngle))
                            + (mCircleCenterX + mTextHeight / 3 * 2),
                    mCircleCenterY + mTextBgHeight / 2 - mTextSpacingHeight - mTextBgHeight + mTextBgHeight);
            canvas.drawRoundRect(rotateBackground, mTextSpacingHeight, mTextSpacingHeight, mPaintTextBg);
            canvas.drawText(String.valueOf((int) rotateAngle), mCircleCenterX + mTextHeight / 3 * 2 + mTextLeftPadding, mCircleCenterY + (mTextBgHeight) / 2 - mTextSpacingHeight - mTextBgHeight + mTextBgHeight - mTextTopPadding - mTextSpacingHeight, mPaintText);
        }
        // Outline in the supplied stroke paint, in local coordinates.
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mPaint);

        // When scaling is disabled the handles are skipped but the frame and labels are still
        // drawn. The eight handles below are 10-unit white squares centred on the corners and edge
        // midpoints in local coordinates, much smaller than the 50-unit hit boxes used by
        // getOperatorAt.
        if (!isScaleEnable) {
            canvas.restore();
            return;
        }


        //  左上点
        canvas.drawRect(rectLeft - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectLeft + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //  右上点
        canvas.drawRect(rectRight - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectRight + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //  右下点
        canvas.drawRect(rectRight - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectRight + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);
        //  左下点
        canvas.drawRect(rectLeft - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectLeft + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        //  上中点
        canvas.drawRect(rectLeft + Math.abs(centerWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectLeft + Math.abs(centerWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        //  左中点
        canvas.drawRect(rectLeft - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + Math.abs(centerHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectLeft + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + Math.abs(centerHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        //  右中点
        canvas.drawRect(rectRight - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + Math.abs(centerHeight / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectRight + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectTop + Math.abs(centerHeight / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        //  下中点
        canvas.drawRect(rectLeft + Math.abs(centerWidth / 2) - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom - SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectLeft + Math.abs(centerWidth / 2) + SCALE_OPERATOR_RECT_HALF_WIDTH,
                rectBottom + SCALE_OPERATOR_RECT_HALF_WIDTH,
                scalePointPaint);

        canvas.restore();
    }

}
