/*
 * Contract of a room session: joining and leaving, setting listeners, one-to-one and broadcast
 * messages, switching the document service on and off, and handing out documents. BRTMRoom
 * implements it, and its createInstance is where instances come from.
 */
package com.baijiayun.brtm;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMDocumentManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface IBRTMRoom {

	/**
	 * 使用配置进入课堂
	 */
	void joinRoomWithConfig(BRTMConfig brtmConfig);
	
	/**
	 * 离开教室
	 */
	void leaveRoom();

	/**
	 * 设置收各种消息的monitor
	 * @param roomListener
	 */
	void setRoomListener(IBRTMRoomListener roomListener);
	
	/**
	 * In BRTMRoom, setting this listener also creates the document manager, which delivers the
	 * document events.
	 */
	void setDocumentListener(IBRTMDocumentListener listener);

	/**
	 * 请求广播消息缓存
	 */
	void requestBroadcastMessageCache(String cmd);

	/**
	 * 获取当前对象数据（自己）
	 */
	BRTMUserModel getCurrentUser();

	/**
	 * 发送一对一消息
	 */
	BRTMError sendMessage(String cmd, JsonPrimitive data, String to);

	/**
	 * 发送群播消息
	 * @param cmd String
	 */
	BRTMError sendBroadcastMessage(String cmd, JsonElement data, boolean isSave);

	/**
	 * 开启文档服务；同时会把当前服务器存储的文档显示出来
	 */
	void enableDocumentService();

	/**
	 * 禁用文档共享；此时其他人再操作文档，本地不会显示
	 */
	void disableDocumentService();

	/**
	 * 获取文档管理器
	 */
	IBRTMDocumentManager getDocumentManager();
	
	/**
	 * 获取一个文档，可以操作该文档，其内容包括：添加页、删除页、翻页、文档渲染容器 View
	 */
	IBRTMDocument obtainDocument();
}
