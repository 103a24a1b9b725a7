package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;

/**
 * Receives the laser pointer shapes of the room.
 */
public interface IBRTMShapeListener {
    /**
     * Each call hands over one single-shape model, not a list.
     */
    void onShapeLaser(BRTMResRoomShapeSingleModel model);
}
