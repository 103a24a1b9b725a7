/*
 * Prepares a laser pointer shape that arrives from the room and passes it to the shape listener if
 * one is set. The shape's id, number and name are overwritten in place on the received model, so
 * the listener gets those fixed values. With no listener, the shape is still changed but nothing
 * is forwarded.
 */
package app.rtm.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import io.reactivex.functions.Consumer;

public final class LaserShapeHandler implements Consumer<BRTMResRoomShapeSingleModel> {

    public final BRTMShapeViewModel viewModel;

    public LaserShapeHandler(BRTMShapeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(BRTMResRoomShapeSingleModel data) {
        // Laser pointer shapes get fixed ids and are drawn as points.
        BRTMShapeModel shape = data.shape;
        shape.id = "laser";
        shape.number = "laser_shape";
        shape.name = BRTMConstants.ShapeType.Point;
        IBRTMShapeListener shapeListener = viewModel.getLPSDKContext().getShapeListener();
        if (shapeListener != null) {
            shapeListener.onShapeLaser(data);
        }
    }
}
