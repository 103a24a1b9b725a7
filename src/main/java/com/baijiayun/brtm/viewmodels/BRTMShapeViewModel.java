/*
 * Sends whiteboard shape requests to the room server and exposes its shape streams. Before an add
 * or an append is sent, the shape gets the current user's name. Update, laser, fetch and delete
 * requests are forwarded unchanged. The only stream consumed here is the laser stream, which goes
 * to a LaserShapeHandler on the main thread. The other getters hand the room server's streams
 * straight to the caller.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;

import app.rtm.handler.LaserShapeHandler;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 各类形状
 */
public class BRTMShapeViewModel extends BRTMBaseViewModel {

    public BRTMShapeViewModel(IBRTMSDKContext context) {
        super(context);

        subscribe();
    }

    private void subscribe() {

        // 激光笔绘制
        compositeDisposable.add(
                getLPSDKContext().getRoomServer().getObservableOfShapeLaser().observeOn(AndroidSchedulers.mainThread()).subscribe(new LaserShapeHandler(this))
        );
    }

    /**
     * 请求前给shapeModel加入当前用户名
     *
     * @param shapeModel model
     */
    private void addShapeUser(BRTMShapeModel shapeModel) {
        // A null shape is skipped, so the request still goes out without a name, but the wrapper
        // passed to the public request methods must not itself be null because they read
        // shapeModel.shape first.
        if (shapeModel == null) {
            return;
        }
        // This overwrites any userName already on the shape and reads the current user on every
        // call, so a changed user is picked up on the next request.
        shapeModel.userName = getLPSDKContext().getCurrentUser().name;
    }

    //region request
    public void requestShapeAdd(BRTMResRoomShapeSingleModel shapeModel, int hasAppend) {
        // The name is written into the model before the room server call so that the outgoing
        // request carries it.
        addShapeUser(shapeModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeModel, hasAppend);
    }

    public void requestShapeAppend(BRTMResRoomShapeSingleModel shapeModel) {
        addShapeUser(shapeModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeModel);
    }

    public void requestPageAllShape(String docId, int pageIndex) {
        getLPSDKContext().getRoomServer().requestShapeAll(docId, pageIndex);
    }

    /**
     * Laser updates, unlike add and append, are sent without stamping the user name.
     */
    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel shapeModel) {
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shapeModel);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shapeModel) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeModel);
    }

    /**
     * This is the same as calling the two-argument form with isInteractionCourses set to false.
     */
    public void eraseShape(BRTMResRoomShapeDelModel shapeModel) {
        eraseShape(shapeModel, false);
    }

    public void eraseAllShapes(BRTMResRoomShapeDelModel shapeModel) {
        eraseAllShapes(shapeModel, false);
    }

    /**
     * @param shapeModel           model
     * @param isInteractionCourses 是否互动课程
     */
    public void eraseShape(BRTMResRoomShapeDelModel shapeModel, boolean isInteractionCourses) {
        getLPSDKContext().getRoomServer().requestShapeDel(shapeModel, isInteractionCourses);
    }

    /**
     * @param shapeModel           model
     * @param isInteractionCourses 是否互动课程
     */
    public void eraseAllShapes(BRTMResRoomShapeDelModel shapeModel, boolean isInteractionCourses) {
        // Clearing shapeId is the only step that differs from eraseShape, since both send
        // requestShapeDel. The caller's model is changed in place, so reusing it for a single
        // delete requires setting a shapeId again.
        shapeModel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(shapeModel, isInteractionCourses);
    }

    /**
     * @param docId                文档id
     * @param pageIndex            页码
     * @param startId              起始id
     * @param isInteractionCourses 是否互动课程
     */
    public void requestPageAllShape(String docId, int pageIndex, String startId, boolean isInteractionCourses) {
        getLPSDKContext().getRoomServer().requestShapeAll(docId, pageIndex, startId, isInteractionCourses);
    }

    /**
     * @param shapeModel           shape
     * @param isInteractionCourses 是否互动课程
     */
    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel shapeModel, boolean isInteractionCourses) {
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shapeModel, isInteractionCourses);
    }

    /**
     * This overload takes a single-shape model, whereas requestShapeUpdate at 108 takes a
     * multiple-shape model; neither stamps the user name.
     */
    public void requestShapeUpdate(BRTMResRoomShapeSingleModel shapeModel) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeModel);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shapeModel, int hasAppend, boolean isInteractionCourses) {
        // The user name is stamped the same way as in the two-argument overload, so
        // interaction-course adds carry it too.
        addShapeUser(shapeModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeModel, hasAppend, isInteractionCourses);
    }

    public void requestShapeAppend(BRTMResRoomShapeSingleModel shapeModel, boolean isInteractionCourses) {
        addShapeUser(shapeModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeModel, isInteractionCourses);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel shapeModel, boolean isInteractionCourses) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeModel, isInteractionCourses);
    }
    //endregion

    //region getter
    // 增加
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        // The getters do not switch to the main thread and do not add subscriptions to
        // compositeDisposable, so callers must choose their own scheduler and dispose what they
        // subscribe.
        return getLPSDKContext().getRoomServer().getObservableOfShapeAdd();
    }

    // 全部
    public Observable<BRTMResRoomShapeMultipleModel> getObservableOfShapeAllRes() {
        // This is the only getter that returns an Observable rather than a Flowable, so it carries
        // no backpressure handling.
        return getLPSDKContext().getRoomServer().getObservableOfShapeAll();
    }

    // 追加
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeAppend();
    }

    // 删除
    public Flowable<BRTMResRoomShapeDelModel> getObservableOfShapeDelete() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeDel();
    }

    // 激光笔绘制
    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeLaser();
    }

    // 修改
    public Flowable<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        return getLPSDKContext().getRoomServer().getObservableOfShapeUpdate();
    }
    //endregion
}
