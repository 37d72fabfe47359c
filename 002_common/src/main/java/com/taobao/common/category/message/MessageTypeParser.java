/*
 * Reads the MESSAGETYPE field of JSON text and, in parseMessage, builds the matching entity. It
 * looks the type up in MessageType's class map, creates an instance with the no-argument
 * constructor, and lets that instance fill itself through marshall. Failures at each step are
 * swallowed and turned into MESSAGETYPE_INVALID or null rather than exceptions.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageTypeParser {
	
	static Log log=LogFactory.getLog(MessageTypeParser.class);
	
	/**
	 * Written in place of ':' inside version strings by MessageVersionCheckRequest, and turned
	 * back into ':' when read.
	 */
	public static String COLON_REPLACE="&$@";

	/**
	 * @return messageType
	 */
	public static MessageType.MessageTypeMeum parseMessageType(String jsonString) {
		// Stays INVALID when the text does not parse, is empty, or lacks the MESSAGETYPE key.
		MessageType.MessageTypeMeum messageType = MessageType.MessageTypeMeum.MESSAGETYPE_INVALID;
        JsonDecoder decoder=new JsonDecoder();
        Map map=null;
        try {
				map=decoder.parseSingleObject(jsonString);
		} catch (Exception e) {
			//解析失败时忽略
		}
        if(null!=map && !map.isEmpty()){
        	if(null!=map.get(MessageType.MESSAGETYPE_JSON)){
				String messageTypeStr=(String)map.get(MessageType.MESSAGETYPE_JSON);
				try {
					messageType=MessageType.MessageTypeMeum.parseMessageType(messageTypeStr.trim());
				} catch (NumberFormatException e) {
					//消息类型未拿到，后续进行异常处理操作
				}
			}
        }else {
        	return messageType;
        }
		return messageType;
	}
	
	//尝试根据JsonString构造相应的业务实体Entity
	@SuppressWarnings("unchecked")
	public static <T> T parseMessage(String jsonString) throws NodeMarshallException{
		if(null==jsonString)return null;
		MessageType.MessageTypeMeum messageType = MessageType.MessageTypeMeum.MESSAGETYPE_INVALID;
        JsonDecoder decoder=new JsonDecoder();
        Map map=null;
        try {
				map=decoder.parseSingleObject(jsonString);
		} catch (Exception e) {
			//解析失败时忽略
		}
        if(null!=map && !map.isEmpty()){
        	if(null!=map.get(MessageType.MESSAGETYPE_JSON)){
				String messageTypeStr=(String)map.get(MessageType.MESSAGETYPE_JSON);
				try {
					messageType=MessageType.MessageTypeMeum.parseMessageType(messageTypeStr.trim());
				} catch (NumberFormatException e) {
					//消息类型未拿到，后续进行异常处理操作
				}
			}
        }else {
        	return null;
        }
		if(messageType.equals(MessageType.MessageTypeMeum.MESSAGETYPE_INVALID)){
			return null;	//消息类型无效
		}
		T messageObj=null;
		
		// Types without an entry, such as MESSAGETYPE_VERSIONCHECK_RESULT, end here with null.
		Class<?> messageEntityClass=MessageType.getMessagetTypeToEntityClassMap().get(messageType);
		if(null==messageEntityClass){
			return null;	//消息类型无效
		}
		Object objEntity=null;
		try {
			// Needs a public no-argument constructor; if creation fails, the method returns null
			// below.
			objEntity=messageEntityClass.newInstance();
		} catch (Exception e) {
			//实例化失败时忽略
		}
		if(null!=objEntity && objEntity instanceof MarshallableMessage){
			MarshallableMessage marshallableMessage=(MarshallableMessage)objEntity;
			try {
				// A marshall failure, including a type mismatch, is only logged, and the default
				// or partly filled object is still returned, so a caller may get an entity whose
				// fields were not read.
				marshallableMessage.marshall(jsonString);
			} catch (Exception e) {
				log.error("marshallableMessage.marshall error",e);
			}
			messageObj=(T) marshallableMessage;
		}else {
			return null;	//当前无法识别的消息类型。
		}
		return messageObj;
	}
}
