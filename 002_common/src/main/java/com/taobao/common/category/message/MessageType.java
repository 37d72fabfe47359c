/*
 * Defines the message types exchanged between client and server. It holds string constants as they
 * appear under the MESSAGETYPE key in JSON, an enum with the same names, and a static map from
 * enum value to the entity class that MessageTypeParser.parseMessage instantiates. Text becomes an
 * enum value by exact comparison with the constants, and an enum value is written back by its
 * name, so each constant's text must equal its enum name for a round trip to work.
 */
package com.taobao.common.category.message;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息类型枚举
 *
 */
public class MessageType {
	//消息类型定义
	public static final String MESSAGETYPE_JSON="MESSAGETYPE";
	//对应消息类型和实体Entity Class的映射
	private static final Map<MessageTypeMeum,Class<?>> messagetTypeToEntityClassMap=new HashMap<MessageTypeMeum,Class<?>>();
	
	//非法消息类型
	public static final String MESSAGETYPE_INVALID="MESSAGETYPE_INVALID";
	
	//客户端向服务端注册信息
	public static final String MESSAGETYPE_REGIESTBO="MESSAGETYPE_REGIESTBO";
	public static final String MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST="MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST";
	public static final String MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE="MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE";
	public static final String MESSAGETYPE_VERSIONCHECK_RESULT="MESSAGETYPE_VERSIONCHECK_RESULT";
	public static final String MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE="MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE";
	public static final String MESSAGETYPE_CSTOAS_DATATREUST="MESSAGETYPE_CSTOAS_DATATREUST";
	static{
		messagetTypeToEntityClassMap.put(MessageTypeMeum.MESSAGETYPE_REGIESTBO, MessageRegiestBo.class);
		messagetTypeToEntityClassMap.put(MessageTypeMeum.MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE, MessageClientBoUpdateResponse.class);
		messagetTypeToEntityClassMap.put(MessageTypeMeum.MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE, MessageVersionCheckResponse.class);
		messagetTypeToEntityClassMap.put(MessageTypeMeum.MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST, MessageVersionCheckRequest.class);
		messagetTypeToEntityClassMap.put(MessageTypeMeum.MESSAGETYPE_CSTOAS_DATATREUST, MessageDataRequest.class);
	}	
	
	public enum MessageTypeMeum {
		//无效消息类型
		MESSAGETYPE_INVALID, 
		//服务注册信息
		MESSAGETYPE_REGIESTBO,
		//数据更新响应
		MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE,
		//客户端向服务器check version
		MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST,
		//服务端向客户端返回version check信息
		MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE,
		//向服务器申请数据
		MESSAGETYPE_CSTOAS_DATATREUST,
		MESSAGETYPE_VERSIONCHECK_RESULT;

		//从String类型的消息转化为messageType
		public static MessageTypeMeum parseMessageType(String messageType){
			// Matching is case-sensitive after trimming: anything unmatched, such as
			// "messagetype_regiestbo", yields MESSAGETYPE_INVALID, and a null argument throws
			// NullPointerException at trim.
			MessageTypeMeum result;
			if (messageType.trim().equals(MessageType.MESSAGETYPE_INVALID)) {
				result= MESSAGETYPE_INVALID;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_REGIESTBO)) {
				result=MESSAGETYPE_REGIESTBO;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE)) {
				result= MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST)) {
				result=MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE)) {
				result=MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_VERSIONCHECK_RESULT)) {
				result=MESSAGETYPE_VERSIONCHECK_RESULT;
			} else if (messageType.trim().equals(MessageType.MESSAGETYPE_CSTOAS_DATATREUST)) {
				result=MESSAGETYPE_CSTOAS_DATATREUST;
			} else {
				result=MESSAGETYPE_INVALID;
			}
			return result;
		}
		
		@Override
		public String toString() {
			// Returns the constant's name, which the unmarshall methods write and parseMessageType
			// reads back.
			return super.toString();
		}
		//返回小写的名字
		public String getDisplayname() {
			return super.toString().toLowerCase();
		}
	}

	//Bean Method

	public static Map<MessageTypeMeum, Class<?>> getMessagetTypeToEntityClassMap() {
		// Returns the live static map, so changes made through it alter what parseMessage can
		// build for every caller.
		return messagetTypeToEntityClassMap;
	}
	

}
