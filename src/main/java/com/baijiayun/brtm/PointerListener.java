/*
 * Callbacks for pinch scaling around a focus point, scaling with a rotation angle, and drag
 * offsets.
 */
package com.baijiayun.brtm;

public interface PointerListener {

    void onScale(float scale, float focusX, float focusY);

    void onScaleRotate(float scale, float focusX, float focusY, float angle);

    void onDrag(float dx, float dy);
}
