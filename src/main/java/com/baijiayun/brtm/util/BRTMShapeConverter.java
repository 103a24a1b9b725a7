/*
 * Translates whiteboard shapes between their on-screen form, in view pixels, and the
 * BRTMShapeModel form, whose positions and sizes are fractions of a page area. getModelFromShape
 * subtracts the page origin (attachX, attachY) from each coordinate and divides by the page size;
 * getShapeFromModel multiplies by the page size and adds the origin back, so both must get the
 * same four values for a shape to land where it was drawn. Points travel either as a compact
 * PointCodec string or as a JSON list of four-decimal strings, and the model's encodeType tells
 * the reader which one to decode. setUserInfo fills static fields shared by every call, so it must
 * run before shapes are exported or their userNumber stays null. Export turns rectangles, straight
 * lines, single arrows and triangles into closed or open Doodle polylines, so on import they come
 * back as DoodleShape objects.
 */
package com.baijiayun.brtm.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.PointCodec;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.ppt.shape.ArrowShape;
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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The lint suppression covers the String.format calls below that pass no Locale, as in getColorHex
 * and the fillStyle strings.
 */
@SuppressLint("DefaultLocale")
public class BRTMShapeConverter {

    /**
     * Stamped as userNumber into every model getModelFromShape builds; it stays null until
     * setUserInfo runs.
     */
    private static String USER_NUMBER;
    /**
     * Set by setUserInfo alongside USER_NUMBER; the user name on exported models comes from
     * shape.name instead.
     */
    private static String USER_NAME;

    /**
     * Both values live in static fields, so the last call applies to all later exports.
     */
    public static void setUserInfo(String userName, String userNumber) {
        USER_NUMBER = userNumber;
        USER_NAME = userName;
    }

    /**
     * Converts a shape's rotation in degrees to the radians stored in the model, for example 90
     * becomes about 1.5708.
     */
    private static float degrees2Radians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /**
     * Converts model radians back to whole degrees: the angle is rounded and a full turn of 360 is
     * folded to 0, so 2π gives 0 and 0.7854 gives 45.
     */
    private static float radians2Degrees(float radians) {
        float value = Math.round(Math.toDegrees(radians));
        return value == 360 ? 0 : value;
    }

    /**
     * Gives the color as lowercase #rrggbb without alpha: %x prints the ARGB int in hex and
     * substring(2) drops the two alpha digits, so opaque red 0xFFFF0000 prints ffff0000 and
     * becomes #ff0000.
     */
    private static String getColorHex(int color) {
        String s = String.format("%x", color);
        // Zero, which is fully transparent black, is mapped directly to #000000.
        if (color == 0) {
            return "#" + "000000";
        } else {
            return "#" + s.substring(2);
        }
    }

    /**
     * Gives four decimals, for example 1 over 3 gives "0.3333", with a decimal point in every
     * locale. A zero denominator yields "NaN" or "Infinity".
     */
    private static String getFormattedRatio(float numerator, float denominator) {
        return String.format(Locale.US, "%.4f", numerator / denominator);
    }

    /**
     * read shape, convert to json data.
     *
     * @param shape       : curr shape.
     * @param scaleWidth  : ppt width.
     * @param scaleHeight : ppt height.
     * @param attachX     : ppt start x axis.
     * @param attachY     : ppt start y axis.
     * @param encodeType  : 0 to encode points compactly, otherwise as json.
     */
    public static BRTMShapeModel getModelFromShape(Shape shape, int scaleWidth, int scaleHeight, int attachX, int attachY, int encodeType) {
        // Fields common to every shape are filled first; the type branches below then add to them
        // or override them.
        BRTMShapeModel shapeModel = new BRTMShapeModel();
        shapeModel.id = shape.id;
        shapeModel.number = shape.number;
        shapeModel.userName = shape.name;
        // The source point becomes a fraction of the page: with x 300, attachX 100 and scaleWidth
        // 800 this gives (300 - 100) / 800 = "0.2500".
        shapeModel.x = getFormattedRatio(shape.getSourcePoint().x - attachX, scaleWidth);
        shapeModel.y = getFormattedRatio(shape.getSourcePoint().y - attachY, scaleHeight);
        // Stroke width is sent in pixels, not as a fraction, and truncated, so 2.7 becomes "2";
        // the Doodle and Oval imports read it back unscaled.
        shapeModel.lineWidth = String.valueOf((int) shape.getPaint().getStrokeWidth());
        shapeModel.strokeStyle = getColorHex(shape.getPaint().getColor());
        // Alpha 0..255 becomes 0..1, so 128 is sent as about 0.502.
        shapeModel.strokeAlpha = shape.getPaint().getAlpha() / 255f;
        shapeModel.userNumber = USER_NUMBER;
        shapeModel.dashType = shape.dashType;

        // Rectangles leave as closed, unsmoothed Doodle polylines through their points, so the
        // receiver rebuilds them through the Doodle case rather than the Rect case.
        if (shape instanceof RectShape) {
            shapeModel.name = BRTMConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;
            RectShape rectShape = (RectShape) shape;
            if (rectShape.getFillPaint() != null) {
                Paint paint = rectShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                // Fill color is uppercase #RRGGBB with the alpha byte masked off, for example
                // 0x80FF8800 gives #FF8800; the alpha travels separately in fillAlpha, here
                // 128/255.
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                // Zero fill alpha marks an unfilled shape; the Doodle import builds a fill paint
                // only when fillAlpha is non-zero.
                shapeModel.fillAlpha = 0f;
            }
            List<PointF> raws = shape.getPoints();
            // encodeType 0 from the caller selects the compact PointCodec form, which is labelled
            // 2 in the model; any other value selects the JSON form labelled 0. Compact points
            // keep the full float ratios rather than four decimals.
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                // In the JSON form each point becomes a pair of four-decimal strings, for example
                // x "0.2500" and y "0.1000", serialized with the shared Gson instance.
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
        } else if (shape instanceof DoodleShape) {
            // Freehand strokes keep their smoothing, closure flag and rotation, the rotation being
            // sent in radians.
            shapeModel.name = BRTMConstants.ShapeType.Doodle;
            DoodleShape doodleShape = (DoodleShape) shape;
            shapeModel.smooth = doodleShape.isSmooth();
            shapeModel.autoClosePath = doodleShape.autoClosePath;
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            if (doodleShape.getFillPaint() != null) {
                Paint paint = doodleShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
                // A closed, filled doodle sends its fill color as the stroke color too, so its
                // outline matches the fill.
                if (shapeModel.autoClosePath) {
                    shapeModel.strokeStyle = shapeModel.fillStyle;
                }
            } else {
                shapeModel.fillAlpha = 0f;
            }
            List<PointF> raws = shape.getPoints();
            // Same two point encodings as the rectangle branch, with the same swapped labels.
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
        } else if (shape instanceof TextShape) {
            // Text carries no points; its source point alone places it.
            shapeModel.name = BRTMConstants.ShapeType.Text;
            // Text color goes out as fillStyle, which is also where the Text import reads its
            // color from.
            shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & shape.getPaint().getColor());
            TextShape textShape = (TextShape) shape;

            // Font size and maximum line width are divided by the page width, and the import
            // multiplies them back by scaleWidth.
            shapeModel.fontSize = String.valueOf((textShape.getTextSize() / scaleWidth));
            // Text always gets a line width of 2 and full stroke and fill alpha, whatever its
            // paint holds.
            shapeModel.lineWidth = "2";
            shapeModel.strokeAlpha = 1.0f;
            shapeModel.fillAlpha = 1.0f;
            shapeModel.fontFamily = "sans-serif";
            shapeModel.fontItalic = textShape.getFontItalic();
            shapeModel.fontWeight = textShape.getFontWeight();
            shapeModel.maxWidth = textShape.getMaxLineWidth() / scaleWidth;
            shapeModel.text = textShape.getText();
        } else if (shape instanceof LaserShape) {
            // Laser pointers send only a position plus identity: number, width, stroke color and
            // alpha are cleared after the common step set them.
            shapeModel.name = BRTMConstants.ShapeType.Point;
            shapeModel.number = null;
            shapeModel.lineWidth = null;
            shapeModel.strokeStyle = null;
            shapeModel.strokeAlpha = null;
        } else if (shape instanceof BitmapShape) {
            // Images send their URL, aspect ratio, rotation in radians and size as page fractions,
            // plus their points in either encoding.
            shapeModel.name = BRTMConstants.ShapeType.Bitmap;
            BitmapShape bitmapShape = (BitmapShape) shape;
            shapeModel.url = bitmapShape.getUrl();
            shapeModel.ratio = bitmapShape.getRatio();
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            shapeModel.autoClosePath = true;
            shapeModel.width = String.valueOf(bitmapShape.getWidth() / scaleWidth);
            shapeModel.height = String.valueOf(bitmapShape.getHeight() / scaleHeight);
            List<PointF> raws = bitmapShape.getPoints();
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
            BRTMLogger.d("******LPShapeConverter", "send : " + shape.rotateAngle + " : " + degrees2Radians(shape.rotateAngle));
        } else if (shape instanceof StraightLineShape) {
            // Straight lines are open, unsmoothed Doodle polylines and get no fill fields.
            shapeModel.smooth = false;
            shapeModel.name = BRTMConstants.ShapeType.Doodle;
            shapeModel.autoClosePath = false;

            List<PointF> raws = shape.getPoints();
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
        } else if (shape instanceof SingleArrowShape) {
            // Single arrows are sent as closed Doodle polylines through the shape's points, with
            // an optional fill.
            shapeModel.name = BRTMConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;

            List<PointF> raws = shape.getPoints();
            SingleArrowShape arrowShape = (SingleArrowShape) shape;
            if (arrowShape.getFillPaint() != null) {
                Paint paint = arrowShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                shapeModel.fillAlpha = 0f;
            }
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
        } else if (shape instanceof OvalShape) {
            // Ovals send no points; their source point, width and height as page fractions and
            // rotation in radians describe them.
            shapeModel.name = BRTMConstants.ShapeType.Oval;
            shapeModel.smooth = false;
            OvalShape ovalShape = (OvalShape) shape;
            shapeModel.width = String.valueOf(ovalShape.getWidth() / scaleWidth);
            shapeModel.height = String.valueOf(ovalShape.getHeight() / scaleHeight);
            shapeModel.rotate = degrees2Radians(shape.rotateAngle);
            if (ovalShape.getFillPaint() != null) {
                Paint paint = ovalShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                shapeModel.fillAlpha = 0f;
            }
        } else if (shape instanceof ETriangleShape) {
            // Triangles are handled like single arrows: a closed Doodle polyline with optional
            // fill.
            shapeModel.name = BRTMConstants.ShapeType.Doodle;
            shapeModel.smooth = false;
            shapeModel.autoClosePath = true;
            List<PointF> raws = shape.getPoints();
            ETriangleShape eTriangleShape = (ETriangleShape) shape;
            if (eTriangleShape.getFillPaint() != null) {
                Paint paint = eTriangleShape.getFillPaint();
                shapeModel.fillAlpha = paint.getAlpha() / 255f;
                shapeModel.fillStyle = String.format("#%06X", 0xFFFFFF & paint.getColor());
            } else {
                shapeModel.fillAlpha = 0f;
            }
            if (encodeType == 0) {
                ArrayList<PointF> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    PointF ratioPoint = new PointF(
                            (pointF.x - attachX) / scaleWidth,
                            (pointF.y - attachY) / scaleHeight
                    );
                    points.add(ratioPoint);
                }
                shapeModel.encodeType = 2;
                shapeModel.points = PointCodec.encode(points);
            } else {
                ArrayList<BRTMShapeModel.ShapePoint> points = new ArrayList<>();
                for (PointF pointF : raws) {
                    BRTMShapeModel.ShapePoint shapePoint =
                            new BRTMShapeModel.ShapePoint(getFormattedRatio(
                                    pointF.x - attachX, scaleWidth), getFormattedRatio(pointF.y - attachY, scaleHeight));
                    points.add(shapePoint);
                }
                shapeModel.encodeType = 0;
                shapeModel.points = BRTMJsonUtils.gson.toJson(points);
            }
        }
        // A shape matching none of the branches keeps only the common fields and has no name set.
        return shapeModel;
    }

    /**
     * write shape data, produce shape instance
     *
     * @param shapeModel  : shape data model.
     * @param scaleWidth  : ppt width.
     * @param scaleHeight : ppt height.
     * @param attachX     : ppt start x axis.
     * @param attachY     : ppt start y axis.
     */

    public static Shape getShapeFromModel(BRTMShapeModel shapeModel, int scaleWidth, int scaleHeight, int attachX, int attachY) {
        // Stays null if the model is rejected, if its type has no case, or if an exception fires
        // before the shape object is created.
        Shape mShape = null;
        // A model without a name or number yields null; the name check also keeps the switch on
        // the enum below from receiving null.
        if (shapeModel == null || shapeModel.name == null || shapeModel.number == null) {
            return null;
        }
        // One paint is shared by the stroke and, for some types, the whole shape, so settings made
        // here such as the dash carry into every case.
        Paint paint = new Paint();


        // dashType 1 draws 10 pixel dashes with 10 pixel gaps; any other value draws a solid line.
        if (shapeModel.dashType == 1) {
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
        // Parse and color failures anywhere in the switch are caught and printed below; a shape
        // already constructed at that point is still returned with only the steps done before the
        // failure.
        try {
            switch (shapeModel.name) {
                // Laser points are always drawn in red, whatever color the model holds.
                case Point:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(Color.RED);
                    mShape = new LaserShape(paint);
                    // An x of "-1" marks a laser that should no longer show: the shape is flagged
                    // invalid and given no position.
                    if ("-1".equals(shapeModel.x)) {
                        ((LaserShape) mShape).setValid(false);
                        break;
                    }
                    mShape.setSourcePoint(
                            new PointF(
                                    Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                                    Float.parseFloat(shapeModel.y) * scaleHeight + attachY
                            )
                    );
                    break;
                // Arrow thickness is a fraction of the page width, unlike Doodle line widths which
                // are pixels: 0.005 on an 800 wide page gives a 4 pixel stroke.
                case Arrow:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.thickness) * scaleWidth);
                    // A color string that Color.parseColor rejects falls back to fully transparent
                    // instead of ending the import.
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    mShape = new ArrowShape(paint);
                    // The end point is truncated to whole pixels after scaling but before the
                    // origin is added, and measureArrow runs only once both ends are set.
                    mShape.setSourcePoint(new PointF(
                            Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                            Float.parseFloat(shapeModel.y) * scaleHeight + attachY
                    ));
                    ((ArrowShape) mShape).setEx((int) (Float.parseFloat(shapeModel.endX) * scaleWidth) + attachX);
                    ((ArrowShape) mShape).setEy((int) (Float.parseFloat(shapeModel.endY) * scaleHeight) + attachY);
                    ((ArrowShape) mShape).measureArrow();
                    break;
                // Stroke width is taken as pixels, matching the truncated pixel width the exporter
                // writes.
                case Doodle:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    // Stays null for open paths and for closed paths without a visible fill, so
                    // such a doodle gets only its stroke paint.
                    Paint fillPaint = null;
                    if (shapeModel.autoClosePath) {
                        try {
                            // An empty strokeStyle keeps the paint's default black; stroke alpha
                            // is applied after the color because setColor also replaces alpha.
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        // The cast truncates, so strokeAlpha 0.5 gives paint alpha 127.
                        if (shapeModel.strokeAlpha != null) {
                            paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                        }
                        // A fill paint is built only when fillStyle is set and fillAlpha is
                        // non-zero. fillAlpha is set after the color, which would replace it.
                        if (shapeModel.fillStyle != null && shapeModel.fillAlpha != null && shapeModel.fillAlpha != 0) {
                            fillPaint = new Paint();
                            fillPaint.setStyle(Paint.Style.FILL);
                            fillPaint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                            fillPaint.setAntiAlias(true);
                            fillPaint.setDither(true);
                            fillPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                            fillPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                        }
                    } else {
                        // Open paths get the same stroke color and alpha handling but never a fill
                        // paint.
                        try {
                            if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                                paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                            }
                        } catch (IllegalArgumentException e) {
                            paint.setColor(Color.parseColor("#00000000"));
                            e.printStackTrace();
                        }
                        if (shapeModel.strokeAlpha != null)
                            paint.setAlpha((int) (shapeModel.strokeAlpha * 255));
                    }
                    // Model rotation is in radians while the shape takes whole degrees.
                    mShape = new DoodleShape(paint, fillPaint, radians2Degrees(shapeModel.rotate));
                    // x and y are optional for doodles; without them no source point is set and
                    // only the points position the stroke.
                    if (shapeModel.x != null && shapeModel.y != null) {
                        mShape.setSourcePoint(new PointF(
                                Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                                Float.parseFloat(shapeModel.y) * scaleHeight + attachY)
                        );
                    }
                    ((DoodleShape) mShape).autoClosePath = shapeModel.autoClosePath;
                    ArrayList<PointF> doodlePoints = new ArrayList<>();

                    // encodeType 2 means PointCodec ratios; anything else is read as a JSON list
                    // of number strings. Each ratio maps back to pixels, so 0.25 on an 800 wide
                    // page with attachX 100 gives x 300.
                    if (shapeModel.encodeType == 2) {
                        ArrayList<PointF> decodePoints = PointCodec.decode(shapeModel.points);
                        for (PointF shapePoint : decodePoints) {
                            PointF pointF = new PointF();
                            pointF.x = shapePoint.x * scaleWidth + attachX;
                            pointF.y = shapePoint.y * scaleHeight + attachY;
                            doodlePoints.add(pointF);
                        }
                    } else {
                        // A malformed JSON list is printed and skipped, leaving only the points
                        // read before the failure, possibly none.
                        try {
                            ArrayList<BRTMShapeModel.ShapePoint> shapePoints = BRTMJsonUtils.gson.fromJson(shapeModel.points, new TypeToken<ArrayList<BRTMShapeModel.ShapePoint>>() {
                            }.getType());
                            for (BRTMShapeModel.ShapePoint shapePoint : shapePoints) {
                                PointF pointF = new PointF();
                                pointF.x = Float.parseFloat(shapePoint.x) * scaleWidth + attachX;
                                pointF.y = Float.parseFloat(shapePoint.y) * scaleHeight + attachY;
                                doodlePoints.add(pointF);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((DoodleShape) mShape).setPoints(doodlePoints);
                    ((DoodleShape) mShape).index = shapeModel.index;
                    ((DoodleShape) mShape).isEnd = shapeModel.isEnd;
                    ((DoodleShape) mShape).setSmooth(shapeModel.smooth);
                    break;
                // Oval stroke width is in pixels, and an unparseable stroke color falls back to
                // transparent.
                case Oval:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    try {
                        if (!TextUtils.isEmpty(shapeModel.strokeStyle)) {
                            paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                        }
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }

                    // With a non-zero fillAlpha the oval is built from a new fill paint only, so
                    // the stroke paint, its width and any dash are not passed to it; the flag
                    // given to OvalShape is true here and false in the other branch.
                    if (shapeModel.fillAlpha != null && shapeModel.fillAlpha != 0) {
                        Paint ovalFillPaint = new Paint();
                        ovalFillPaint.setAntiAlias(true);
                        ovalFillPaint.setDither(true);
                        ovalFillPaint.setStyle(Paint.Style.FILL);
                        // fillStyle must parse here: a value Color.parseColor rejects throws
                        // before the oval exists, so the whole method returns null.
                        ovalFillPaint.setColor(Color.parseColor(shapeModel.fillStyle));
                        ovalFillPaint.setAlpha((int) (shapeModel.fillAlpha * 255));
                        mShape = new OvalShape(ovalFillPaint, shapeModel.fillAlpha == null || shapeModel.fillAlpha == 0 ? false : true);
                    } else {
                        mShape = new OvalShape(paint, shapeModel.fillAlpha == null || shapeModel.fillAlpha == 0 ? false : true);
                    }
                    ((OvalShape) mShape).setAngle(radians2Degrees(shapeModel.rotate));
                    // Position and size are page fractions scaled back to pixels, so a 0.5 by 0.25
                    // oval on an 800 by 600 page is 400 by 150 pixels.
                    mShape.setSourcePoint(new PointF(
                            Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                            Float.parseFloat(shapeModel.y) * scaleHeight + attachY)
                    );
                    ((OvalShape) mShape).setWidth(Float.parseFloat(shapeModel.width) * scaleWidth);
                    ((OvalShape) mShape).setHeight(Float.parseFloat(shapeModel.height) * scaleHeight);
                    break;
                // Rectangles from the model are placed by their source point plus width and
                // height, both truncated to whole pixels, and count as filled whenever fillStyle
                // is present.
                case Rect:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    if (shapeModel.strokeAlpha != null) {
                        paint.setAlpha(0);
                    }
                    paint.setStrokeWidth(Float.parseFloat(shapeModel.lineWidth));
                    try {
                        paint.setColor(Color.parseColor(shapeModel.strokeStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    mShape = new RectShape(paint, (shapeModel.fillStyle == null)? false : true);
                    mShape.setSourcePoint(new PointF(
                            Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                            Float.parseFloat(shapeModel.y) * scaleHeight + attachY
                    ));
                    ((RectShape) mShape).setWidth((int) (Float.parseFloat(shapeModel.width) * scaleWidth));
                    ((RectShape) mShape).setHeight((int) (Float.parseFloat(shapeModel.height) * scaleHeight));
                    break;
                // Font size is the page-width fraction scaled back, so 0.04 on an 800 wide page
                // gives 32 pixels; the color comes from fillStyle with fillAlpha applied after it.
                case Text:
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setTextSize(Float.parseFloat(shapeModel.fontSize) * scaleWidth);
                    try {
                        paint.setColor(Color.parseColor(shapeModel.fillStyle));
                    } catch (IllegalArgumentException e) {
                        paint.setColor(Color.parseColor("#00000000"));
                        e.printStackTrace();
                    }
                    if (shapeModel.fillAlpha != null) {
                        paint.setAlpha((int) (shapeModel.fillAlpha * 255));
                    }
                    mShape = new TextShape(paint);
                    mShape.setSourcePoint(new PointF(
                            Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                            Float.parseFloat(shapeModel.y) * scaleHeight + attachY)
                    );
                    ((TextShape) mShape).setText(shapeModel.text);
                    // A maxWidth of about zero counts as unset, and the line width falls back to
                    // scaleWidth minus the parsed x string, or to scaleWidth when that value
                    // reaches scaleWidth; with x "0.25" and scaleWidth 800 that is 799.75.
                    if (shapeModel.maxWidth <= 1e-6f) {
                        if (Float.parseFloat(shapeModel.x) >= scaleWidth) {
                            ((TextShape) mShape).setMaxLineWidth(scaleWidth);
                        } else {
                            ((TextShape) mShape).setMaxLineWidth(scaleWidth - Float.parseFloat(shapeModel.x));
                        }
                    } else {
                        ((TextShape) mShape).setMaxLineWidth(shapeModel.maxWidth * scaleWidth);
                    }
                    ((TextShape) mShape).setTextBold(shapeModel.fontWeight);
                    ((TextShape) mShape).setTextItalic(shapeModel.fontItalic);
                    break;

                // The position set here from x and y is replaced by the points' bounding box
                // whenever points are present.
                case Bitmap:
                    mShape = new BitmapShape(paint, radians2Degrees(shapeModel.rotate));
                    mShape.setSourcePoint(new PointF(
                            Float.parseFloat(shapeModel.x) * scaleWidth + attachX,
                            Float.parseFloat(shapeModel.y) * scaleHeight + attachY
                    ));
                    ArrayList<PointF> innerPointF = new ArrayList<>();
                    // With no points, width and height come straight from the model fractions and
                    // the ratio is height over width, which is infinite or NaN when the width is
                    // zero.
                    if (!TextUtils.isEmpty(shapeModel.points)) {
                        // Compact points decode straight to page fractions.
                        if (shapeModel.encodeType == 2) {
                            innerPointF = PointCodec.decode(shapeModel.points);
                        } else {
                            if (!TextUtils.isEmpty(shapeModel.points)) {
                                // The JSON path first scans the list as PointF objects and writes
                                // the smallest x and y back into the caller's model, then parses
                                // the same text again as string pairs to get the points
                                // themselves.
                                JsonParser parser = new JsonParser();
                                Gson gson = new Gson();
                                JsonArray array = parser.parse(shapeModel.points).getAsJsonArray();
                                // An empty JSON array throws here, and the outer catch then
                                // returns the already created bitmap with no size or URL.
                                PointF firstPoint = gson.fromJson(array.get(0), PointF.class);
                                shapeModel.x = String.valueOf(firstPoint.x);
                                shapeModel.y = String.valueOf(firstPoint.y);
                                for (JsonElement jsonElement : array) {
                                    PointF point = gson.fromJson(jsonElement, PointF.class);
                                    if (point != null) {
                                        shapeModel.x = String.valueOf(Math.min(Float.valueOf(shapeModel.x), point.x));
                                        shapeModel.y = String.valueOf(Math.min(Float.valueOf(shapeModel.y), point.y));
                                    }
                                }
                            }
                            // A failed parse leaves the list empty or partly filled; an empty list
                            // then fails at get(0) below.
                            try {
                                ArrayList<BRTMShapeModel.ShapePoint> shapePoints = BRTMJsonUtils.gson.fromJson(shapeModel.points, new TypeToken<ArrayList<BRTMShapeModel.ShapePoint>>() {
                                }.getType());
                                for (BRTMShapeModel.ShapePoint shapePoint : shapePoints) {
                                    PointF pointF = new PointF();
                                    pointF.x = Float.parseFloat(shapePoint.x);
                                    pointF.y = Float.parseFloat(shapePoint.y);
                                    innerPointF.add(pointF);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The bounding box of all points gives the top-left source point, the
                        // pixel size and the aspect ratio: points (0.1, 0.2) and (0.4, 0.6) on a
                        // 1000 by 500 page with zero origin give source (100, 100), size 300 by
                        // 200 and ratio about 0.667.
                        float startX = innerPointF.get(0).x;
                        float endX = innerPointF.get(0).x;
                        float startY = innerPointF.get(0).y;
                        float endY = innerPointF.get(0).y;
                        for (int i = 1; i < innerPointF.size(); i++) {
                            PointF pointF = innerPointF.get(i);
                            startX = Math.min(startX, pointF.x);
                            endX = Math.max(endX, pointF.x);
                            startY = Math.min(startY, pointF.y);
                            endY = Math.max(endY, pointF.y);
                        }
                        mShape.setSourcePoint(new PointF(
                                startX * scaleWidth + attachX,
                                startY * scaleHeight + attachY
                        ));
                        ((BitmapShape) mShape).setWidth((endX - startX) * scaleWidth);
                        ((BitmapShape) mShape).setHeight((endY - startY) * scaleHeight);
                        ((BitmapShape) mShape).setRatio(((BitmapShape) mShape).getHeight() / ((BitmapShape) mShape).getWidth());
                    } else {
                        ((BitmapShape) mShape).setWidth(Float.parseFloat(shapeModel.width) * scaleWidth);
                        ((BitmapShape) mShape).setHeight(Float.parseFloat(shapeModel.height) * scaleHeight);
                        ((BitmapShape) mShape).setRatio(((BitmapShape) mShape).getHeight() / ((BitmapShape) mShape).getWidth());
                    }
                    ((BitmapShape) mShape).setUrl(shapeModel.url);
                    break;
                // Types without a case leave the shape null, so the method returns null.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Identity fields are copied onto any shape that was created, even one whose setup stopped
        // at an exception.
        if (mShape != null) {
            mShape.id = shapeModel.id;
            mShape.number = shapeModel.number;
            mShape.dashType = shapeModel.dashType;
            mShape.name = shapeModel.userName;
        }
        return mShape;
    }

}
