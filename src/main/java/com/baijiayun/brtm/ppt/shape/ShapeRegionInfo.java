package com.baijiayun.brtm.ppt.shape;

/**
 * The page area a shape may draw in, in view pixels.
 */
public class ShapeRegionInfo {
    /**
     * Passed as is to Canvas.clipRect by the shapes' drawing.
     */
    public float left, top, right, bottom;
}
