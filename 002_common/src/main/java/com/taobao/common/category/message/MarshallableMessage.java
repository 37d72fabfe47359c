package com.taobao.common.category.message;

import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.io.Serializable;

/**
 * catclient & catserver 交互 信息体接口
 * 
 */
public interface MarshallableMessage extends Serializable {

	/**
	 * 使用json串讲该对象的属性赋值
	 */
	void marshall(String jsonString) throws NodeMarshallException;

	/**
	 * 讲该对象所有属性使用json串表示
	 */
	String unmarshall() throws NodeMarshallException;

	/**
	 * 获取消息类型
	 */
	public MessageType.MessageTypeMeum getMessageTypeMeum();
}
