/*
 * Describes one drawn whiteboard shape: owner, position and size, stroke points, text styling, and
 * stroke and fill colors with their alphas. Coordinates and sizes are kept as strings. Ratio and
 * both alphas are boxed Floats that can stay null.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

public class BRTMShapeModel extends BRTMDataModel {
    public String userNumber;
    public int index;
    public int dashType;
    public int encodeType;
    public int isEnd;
    public String points;
    public String thickness;
    public String url;
    public String userName;
    public boolean smooth;
    public String width;
    public String height;
    public String x, y, endX, endY;
    public Float ratio;
    // Text
    public String text;
    public String fontFamily;
    public String fontSize;
    public boolean fontWeight;
    public boolean fontItalic;
    public String textBaseline;
    public String textAlign;
    // Style
    public String strokeStyle;
    public Float strokeAlpha;
    public String fillStyle;
    public Float fillAlpha;
    public BRTMConstants.ShapeType name;
    public String id;
    public float maxWidth;
    public float rotate;
    public String lineWidth;
    public boolean autoClosePath;
    public String number;

    /**
     * Holds one point's coordinates as strings, matching the shape's own x and y fields.
     */
    public static class ShapePoint {
        public String x, y;

        public ShapePoint(String x, String y) {
            this.x = x;
            this.y = y;
        }

    }
}
