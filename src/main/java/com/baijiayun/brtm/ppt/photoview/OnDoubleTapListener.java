package com.baijiayun.brtm.ppt.photoview;

import com.baijiayun.brtm.ppt.shape.Shape;

/**
 * Double taps on a whiteboard: on an empty spot, or on a shape.
 */
public interface OnDoubleTapListener {
    /**
     * Fired for a double tap that hit no shape.
     */
    void onDoubleTapConfirmed();

    /**
     * Gets the shape the double tap landed on.
     */
    void onDoubleTapOnShape(Shape shape);
}
