/*
 * Draws room whiteboard shapes on a WhiteboardView as they arrive from the shape view model.
 * subscribe must be called after construction to route add, append, delete, full-list, update and
 * laser events into handlers, each observed on the main thread. Each handler first checks that the
 * event belongs to the view's current document and page. Shapes that arrive before the view knows
 * its page area width are queued on the view. Otherwise they are converted to view coordinates
 * using the page area size and offset, then drawn. release nulls the references and disposes every
 * subscription.
 */
package com.baijiayun.brtm;

import android.text.TextUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.ppt.shape.DoodleShape;
import com.baijiayun.brtm.ppt.shape.Shape;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMShapeConverter;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ShapePresenter {
    private BRTMSDKContextImpl sdkContext;
    private WhiteboardView whiteboardView;
    /**
     * Timer for the laser pointer shape, restarted on every laser event.
     */
    private Disposable laserSubscription;

    private BRTMShapeViewModel shapeVM;

    /**
     * Holds the six stream subscriptions made in subscribe so release can dispose them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public ShapePresenter(BRTMSDKContextImpl sdkContext, WhiteboardView whiteboardView) {
        this.sdkContext = sdkContext;
        this.whiteboardView = whiteboardView;
        shapeVM = sdkContext.getShapeVM();
    }

    /**
     * Not called by the constructor, so nothing is drawn until it runs; calling it again adds a
     * second set of subscriptions.
     */
    public void subscribe() {
        disposables.add(shapeVM.getObservableOfShapeAdd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapeAdded));

        disposables.add(shapeVM.getObservableOfShapeDelete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapeDeleted));

        disposables.add(shapeVM.getObservableOfShapeAllRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapesAllRes));

        disposables.add(shapeVM.getObservableOfShapeUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapesUpdated));

        disposables.add(shapeVM.getObservableOfShapeLaser()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLaserShape));

        disposables.add(shapeVM.getObservableOfShapeAppend()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShapeAppended));
    }

    private void onShapeAdded(BRTMResRoomShapeSingleModel shapeSingleModel) {
        // Small blackboard messages get the prefix on their doc id so it can match the view's doc
        // id; the page check must come after this.
        if (shapeSingleModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeSingleModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeSingleModel.docId;
        }
        // 必须先确定此 shape 信息对应的是当前文档哪一页
        if (isCurrentPage(shapeSingleModel.docId, shapeSingleModel.page)) {
            // A width of 0 means the page area is not measured yet, so coordinates cannot be
            // scaled.
            if (whiteboardView.getPageAreaWidth() == 0) {
                // whiteBoard 的宽高和缩放系数尚未得到，先把 shape 信息缓存起来
                whiteboardView.queueShape(shapeSingleModel.shape);
            } else {
                // whiteBoard 宽高和缩放系数已经拿到了，可以直接走解析绘制流程
                Shape shape = BRTMShapeConverter.getShapeFromModel(shapeSingleModel.shape, whiteboardView.getPageAreaWidth(),
                        whiteboardView.getPageAreaHeight(), whiteboardView.getPageAreaLeft(), whiteboardView.getPageAreaTop());
                // A model the converter cannot build comes back null and is dropped.
                if (shape != null)
                    whiteboardView.putShape(shape);
            }
        }
    }

    private void onShapeAppended(BRTMResRoomShapeSingleModel shapeSingleModel) {
        if (shapeSingleModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeSingleModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeSingleModel.docId;
        }
        if (!isCurrentPage(shapeSingleModel.docId, shapeSingleModel.page)) return;
        if (whiteboardView.getPageAreaWidth() == 0) {
            whiteboardView.queueAppend(shapeSingleModel.shape);
        } else {
            // 接收到新的画笔数据
            Shape doodle = BRTMShapeConverter.getShapeFromModel(shapeSingleModel.shape,
                    whiteboardView.getPageAreaWidth(), whiteboardView.getPageAreaHeight(), whiteboardView.getPageAreaLeft(), whiteboardView.getPageAreaTop());
            // Appended data is cast to DoodleShape, so an append must describe a doodle stroke;
            // its smooth flag is passed along with it.
            if (doodle != null) whiteboardView.appendDoodle((DoodleShape) doodle, shapeSingleModel.shape.smooth);
        }
    }

    private void onShapeDeleted(BRTMResRoomShapeDelModel shapeDeleteModel) {
        if (shapeDeleteModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeDeleteModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeDeleteModel.docId;
        }
        if (!isCurrentPage(shapeDeleteModel.docId, shapeDeleteModel.page)) return;
        // An empty shape id clears the whole page. Otherwise the id may be a comma list: for
        // example "a,,b" removes a and b and skips the empty entry.
        if (TextUtils.isEmpty(shapeDeleteModel.shapeId)) {
            whiteboardView.clearPageShapes();
        } else {
            String shapeId = shapeDeleteModel.shapeId;
            if (shapeId.contains(",")) {
                String[] ids = shapeId.split(",");
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        whiteboardView.removeShape(id);
                    }
                }
            } else {
                whiteboardView.removeShape(shapeId);
            }

        }
    }

    private void onShapesAllRes(BRTMResRoomShapeMultipleModel shapeAllResModels) {
        if (shapeAllResModels.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeAllResModels.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeAllResModels.docId;
        }
        if (!isCurrentPage(shapeAllResModels.docId, shapeAllResModels.page)) return;
        ArrayList<Shape> shapes = new ArrayList<>();
        // whiteboard 的 width, height 尚未得到
        if (whiteboardView.getPageAreaWidth() == 0) {
            // Both lists are queued, including a null one, to be drawn once the page area is
            // known.
            whiteboardView.queueShapes(shapeAllResModels.shapeList);
            whiteboardView.queueAppends(shapeAllResModels.shapeAppendList);
        } else {
            if (shapeAllResModels.shapeList != null) {
                for (BRTMShapeModel shapeModel : shapeAllResModels.shapeList) {
                    Shape shape = BRTMShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getPageAreaWidth(),
                            whiteboardView.getPageAreaHeight(),
                            whiteboardView.getPageAreaLeft(), whiteboardView.getPageAreaTop());
                    if (shape != null) {
                        shapes.add(shape);
                    }
                }
                // setShapes takes the whole converted list for the page, while the add and update
                // paths use putShape and putShapes.
                whiteboardView.setShapes(shapes);
            }

            if (shapeAllResModels.shapeAppendList != null) {
                for (BRTMShapeModel shapeModel : shapeAllResModels.shapeAppendList) {
                    Shape shape = BRTMShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getPageAreaWidth(),
                            whiteboardView.getPageAreaHeight(),
                            whiteboardView.getPageAreaLeft(), whiteboardView.getPageAreaTop());
                    if (shape != null)
                        whiteboardView.appendDoodle((DoodleShape) shape, shapeModel.smooth);
                }
            }
        }
    }

    /**
     * 更新图形
     */
    private void onShapesUpdated(BRTMResRoomShapeMultipleModel shapeUpdateModel) {
        // Updates from the current user are only applied when they carry exactly one Text shape;
        // any other update from that user returns here.
        if (shapeUpdateModel.userId.equals(sdkContext.getCurrentUser().getUserId())) {// 自己画的图形只处理单个文字的更新
            if (shapeUpdateModel.shapeList == null || shapeUpdateModel.shapeList.size() != 1 || shapeUpdateModel.shapeList.get(0).name != BRTMConstants.ShapeType.Text) {
                return;
            }
        }
        // The page is checked once the "s_" prefix is added, as in the other handlers.
        if (shapeUpdateModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeUpdateModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeUpdateModel.docId;
        }
        // A null or empty shape list is ignored.
        if (isCurrentPage(shapeUpdateModel.docId, shapeUpdateModel.page) && !BRTMUtils.isEmptyList(shapeUpdateModel.shapeList)) {
            if (whiteboardView.getPageAreaWidth() == 0) {// whiteboard 的 width, height 尚未得到
                whiteboardView.queueShapes(shapeUpdateModel.shapeList);
            } else {
                ArrayList<Shape> shapes = new ArrayList<>();
                for (BRTMShapeModel shapeModel : shapeUpdateModel.shapeList) {
                    Shape shape = BRTMShapeConverter.getShapeFromModel(
                            shapeModel, whiteboardView.getPageAreaWidth(), whiteboardView.getPageAreaHeight(),
                            whiteboardView.getPageAreaLeft(), whiteboardView.getPageAreaTop());
                    if (shape != null) {
                        shapes.add(shape);
                    }
                }
                whiteboardView.putShapes(shapes);
            }
        }
    }

    private void onLaserShape(BRTMResRoomShapeSingleModel shapeModel) {
        if (shapeModel.getMessageType().startsWith(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX)) {
            shapeModel.docId = BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + shapeModel.docId;
        }
        // laser 图层要忽略本人move出来的laser图形，激光笔自己画，自己不显示
        if (sdkContext.getCurrentUser().getUserId().equals(shapeModel.userId))
            return;
        if (!isCurrentPage(shapeModel.docId, shapeModel.page)) return;

        // The fixed id makes each laser event replace the previous laser shape, and lets the
        // timeout remove it by id.
        shapeModel.shape.id = "laser";
        shapeModel.shape.number = "laser_shape";

        // Disposing the old timer before starting a new one means the laser is removed 3 seconds
        // after the last event, not the first.
        BRTMRxUtils.dispose(laserSubscription);
        // 3s 内无激光笔数据，回收图层
        laserSubscription = Observable.timer(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLaserTimeout);
        ArrayList<Shape> shapes = new ArrayList<>();
        int width = whiteboardView.getPageAreaWidth(), height = whiteboardView.getPageAreaHeight();
        int left = whiteboardView.getPageAreaLeft(), top = whiteboardView.getPageAreaTop();
        // Converted with the current page area even if it is not yet measured; lasers are never
        // queued.
        shapes.add(BRTMShapeConverter.getShapeFromModel(shapeModel.shape, width, height, left, top));
        whiteboardView.putShapes(shapes);
    }

    private void onLaserTimeout(Long aLong) {
        whiteboardView.removeShape("laser");
    }

    private boolean isCurrentPage(String docId, int page) {
        // Both the document id and the page number must match the view's.
        return whiteboardView.getDocId().equals(docId) && whiteboardView.getPage() == page;
    }

    /**
     * After release the handlers must not run; fields are nulled before the subscriptions and the
     * laser timer are disposed.
     */
    public void release() {
        sdkContext = null;
        whiteboardView = null;
        shapeVM = null;
        // A disposed CompositeDisposable disposes anything added to it later, so a subscribe after
        // release receives no events.
        disposables.dispose();
        BRTMRxUtils.dispose(laserSubscription);
    }

}
