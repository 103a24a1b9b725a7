/*
 * Static drawing helpers for a whiteboard: a factory that turns a tool type into a Shape built on
 * the caller's Paint, a random nonce generator, and two lazily created dashed Paints for selection
 * and text-edit outlines. Both Paints are shared static instances. setSelectedRectPaintColor
 * changes the color used for later creation and also recolors whichever Paints already exist.
 */
package com.baijiayun.brtm.util;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.ppt.shape.BitmapShape;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.ETriangleShape;
import com.baijiayun.brtm.ppt.shape.LaserShape;
import com.baijiayun.brtm.ppt.shape.OvalShape;
import com.baijiayun.brtm.ppt.shape.RectShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.ppt.shape.SingleArrowShape;
import com.baijiayun.brtm.ppt.shape.StraightLineShape;
import com.baijiayun.brtm.ppt.shape.TextShape;

import java.util.Random;

public class ShapeUtils {

    private static Paint mSelectedRectPaint;
    private static Paint mTextEditPaint;

    /**
     * The color is in #AARRGGBB form, so its alpha is 0x4D over black; the getters below then set
     * alpha to 255.
     */
    private static int mSelectedRectPaintColor = Color.parseColor("#4D000000");

    // 切换到上一层
    public static final int SWITCH_TO_UP_LAYER = 0;
    // 切换到下一层
    public static final int SWITCH_TO_DOWN_LAYER = 1;
    // 切换到最上层
    public static final int SWITCH_TO_TOP_LAYER = 2;
    // 切换到最下层
    public static final int SWITCH_TO_BOTTOM_LAYER = 3;

    public static boolean isFontItalic = false;
    public static boolean isFontWeight = false;

    /**
     * 通过工具类型获取Shape
     *
     * @param shapeType 工具类型
     * @return Shape 对象
     */
    public static Shape createShape(BRTMConstants.ShapeType shapeType, Paint paint, float scale) {
        // Doodle turns on smoothing. Rect passes the scale while RectSolid does not. Any type not
        // listed falls back to an unsmoothed doodle with scale 0.
        switch (shapeType) {
            case Point:
                return new LaserShape(paint);
            case Doodle: {
                DoodleShape doodle = new DoodleShape(paint, null, scale);
                doodle.setSmooth(true);
                return doodle;
            }
            case Triangle:
                return new ETriangleShape(paint);
            case TriangleSolid:
                return new ETriangleShape(paint, true);
            case Rect:
                return new RectShape(paint, scale);
            case RectSolid:
                return new RectShape(paint, true);
            case Oval:
                return new OvalShape(paint, false);
            case OvalSolid:
                return new OvalShape(paint, true);
            case StraightLine:
                return new StraightLineShape(paint);
            case Arrow:
                // Arrow and DoubleArrow both build a SingleArrowShape and differ only in the last
                // flag.
                return new SingleArrowShape(paint, true, false);
            case DoubleArrow:
                return new SingleArrowShape(paint, true, true);
            case Text:
                return new TextShape(paint);
            case Bitmap:
                return new BitmapShape(paint, 0);
            default:
                return new DoodleShape(paint, null, 0);
        }
    }

    /**
     * 生成随机串
     */
    public static String generateNonceStr() {
        // Seven random lowercase letters or digits followed by the current time in milliseconds,
        // so the length is seven plus the number of digits in the timestamp.
        return getRandomString(7) + System.currentTimeMillis();
    }

    /**
     * 生成随机字符串
     */
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz1234567890";
        // A new Random is created on each call, seeded by the runtime.
        Random random = new Random();
        StringBuffer sf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(36) returns 0 to 35, which covers every index of the 36-character alphabet.
            int number = random.nextInt(36);
            sf.append(str.charAt(number));
        }
        return sf.toString();
    }

    public static Paint getSelectedRectPaint() {
        if (mSelectedRectPaint == null) {
            mSelectedRectPaint = new Paint();
            mSelectedRectPaint.setAntiAlias(true);
            mSelectedRectPaint.setDither(true);
            mSelectedRectPaint.setColor(mSelectedRectPaintColor);
            mSelectedRectPaint.setStrokeWidth(2);
            mSelectedRectPaint.setStyle(Paint.Style.STROKE);
            // setAlpha after setColor overrides the color's own alpha, so the default outline is
            // drawn fully opaque.
            mSelectedRectPaint.setAlpha(255);
            // Dashes of 5 pixels drawn and 5 skipped, starting at phase 0.
            mSelectedRectPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0)); // 设置虚线效果
        }

        return mSelectedRectPaint;
    }

    /**
     * Built the same way as the selection paint and sharing its color, but as a separate Paint
     * object, so changes made to one object do not touch the other.
     */
    public static Paint getTextEditPaint() {
        if (mTextEditPaint == null) {
            mTextEditPaint = new Paint();
            mTextEditPaint.setAntiAlias(true);
            mTextEditPaint.setDither(true);
            mTextEditPaint.setColor(mSelectedRectPaintColor);
            mTextEditPaint.setStrokeWidth(2);
            mTextEditPaint.setStyle(Paint.Style.STROKE);
            mTextEditPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
            mTextEditPaint.setAlpha(255);
        }

        return mTextEditPaint;
    }

    public static void setSelectedRectPaintColor(int color) {
        ShapeUtils.mSelectedRectPaintColor = color;
        // Only Paints that already exist are updated here. Unlike creation, no setAlpha follows,
        // so the passed color's alpha is kept.
        if (mSelectedRectPaint != null) {
            mSelectedRectPaint.setColor(ShapeUtils.mSelectedRectPaintColor);
        }
        if (mTextEditPaint != null) {
            mTextEditPaint.setColor(ShapeUtils.mSelectedRectPaintColor);
        }
    }
}
