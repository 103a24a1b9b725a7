/*
 * Contract for one shared document handed out by IBRTMRoom.obtainDocument. It covers page editing
 * and navigation, drawing and text settings, shape clearing, a whiteboard screenshot and the View
 * to place in a layout.
 */
package com.baijiayun.brtm;

import android.graphics.Bitmap;
import android.view.View;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;

public interface IBRTMDocument {

    /**
     * 初始化 docId
     * @param docId 分配的文档 id
     */
    void init(String docId);
    
    /**
     * 往文档中追加一页内容
     */
    BRTMError addPageToDocument(String docId);

    /**
     * 删除指定页码的文档
     */
    BRTMError deletePageFromDocument(String docId, int pageIndex);
    /**
     * 描边的宽度
     */
    void setShapeStrokeWidth(float strokeWidth);

    /**
     * 样式
     *
     * @param shapeOperateMode shapeOperateMode
     */
    void setShapeOperateMode(BRTMConstants.ShapeOperateMode shapeOperateMode);

    /**
     * 图形类型
     *
     * @param shapeType 图形类型
     */
    void setShapeType(BRTMConstants.ShapeType shapeType);

    /**
     * 设置文本斜体
     */
    void setPaintTextItalic(boolean italic);

    /**
     * 设置粗体
     */
    void setPaintTextBold(boolean bold);

    /**
     * 设置画笔颜色
     */
    void setPaintColor(int color);

    /**
     * 设置页码
     */
    BRTMError goToPage(int page);

    /**
     * 截屏，就是当前白板画面截屏
     */
    Bitmap getScreenshotOfAllShape();

    /**
     * 设置字体大小
     */
    void setPaintTextSize(int size);

    /**
     * 发送文字（按键分割）
     */
    void sendText(String text, String shapeId);

    /**
     * 发送文字：end
     */
    void sendTextComplete();

    /**
     * 获取当前页码
     */
    int getCurrentPageIndex();

    /**
     * 获取总页数
     */
    int getTotalPage();

    void setMaxPage(int maxPage);

    void setPageChangeInSync(boolean inSync);

    void clearAllShapes();

    BRTMError pageStepForward();

    BRTMError pageStepBackward();

    /**
     * 获取视图，可以被自由添加到需要放置的容器中
     */
    View getView();

    void setShowShapeAuthor(boolean show);

    String getDocumentId();

    BRTMDocumentType getDocumentType();

    BRTMConstants.ShapeType getShapeType();

    void setAnimatedDocumentEnable(boolean enable);

    void setUserScrollEnable(boolean scrollHorizontallyEnable);

    void setZoomEnable(boolean zoomEnable);

    void clearSelectedShapes();

    /**
     * BRTMRoom calls this on every document it handed out, both when leaving the room and when an
     * ability update turns documents off.
     */
    void destroy();
}
