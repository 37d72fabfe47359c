/*
 * Carries a success flag, an optional error message and a list of MessageBO entries under the
 * message type MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE. unmarshall writes these fields as a JSON
 * object with every scalar quoted. marshall reads such a string through JsonDecoder, rejects any
 * other message type, and then fills this instance in place. marshall appends to the existing list
 * rather than replacing it, so calling it twice on one instance accumulates entries.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.message.MessageType.MessageTypeMeum;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Client 向 Server发送Client端业务对象更新消息
 * 
 */
public class MessageClientBoUpdateResponse implements MarshallableMessage {

	private static final long serialVersionUID = -4649116945690040110L;

	/**
	 * 消息类型
	 */
	private final MessageType.MessageTypeMeum messageTypeMeum = MessageTypeMeum.MESSAGETYPE_CLIENTBO_UPDATE_RESPONSE;

	/**
	 * 消息所包含的业务对象列表
	 */
	private final List<MessageBO> messageBOList = new ArrayList<MessageBO>();
	
	/**
	 * Defaults to true, so a payload with no "isSuccess" key reads as success.
	 */
	private boolean isSuccess = true;
	
	private String errorMsg;

	@SuppressWarnings( { "rawtypes" })
	@Override
	public void marshall(String jsonString) throws NodeMarshallException {
		JsonDecoder decoder = new JsonDecoder();
		Map map = null;
		try {
			// A parse failure is swallowed. Because a null or empty map makes the method return
			// without changes, malformed input cannot be told apart from an empty object.
			map = decoder.parseSingleObject(jsonString);
		} catch (Exception e) {
		}
		if (null == map || map.isEmpty()) {
			return;
		}
		// 获取消息类型
		MessageTypeMeum messageTypeReal = MessageTypeMeum.MESSAGETYPE_INVALID;
		if (null != map.get(MessageType.MESSAGETYPE_JSON)) {
			String messageTypeStr = (String) map.get(MessageType.MESSAGETYPE_JSON);
			try {
				// A missing type, or one whose parse throws NumberFormatException, leaves
				// MESSAGETYPE_INVALID, which then fails the check below.
				messageTypeReal = MessageTypeMeum.parseMessageType(messageTypeStr.trim());
			} catch (NumberFormatException e) {
			}
		}
		// 判断消息类型是否正确
		if (!messageTypeReal.equals(messageTypeMeum)) {
			// Thrown before any field is assigned, so a type mismatch leaves the instance
			// unchanged.
			throw new NodeMarshallException(" message type is " + messageTypeReal + ", expect is " + messageTypeMeum);
		}
		// 获取错误消息标识
		if (null != map.get("errorMsg")) {
			String	errorMsgTmp = ((String) map.get("errorMsg")).trim();
			// A blank or "NULL" message keeps whatever errorMsg already holds.
			if(!errorMsgTmp.isEmpty() && !errorMsgTmp.trim().equalsIgnoreCase("NULL")){
				this.errorMsg = errorMsgTmp;
			}
		}
		// 获取是否成功标识
		if (null != map.get("isSuccess")) {
			String isSuccessStr = (String) map.get("isSuccess");
			try {
				// Boolean.parseBoolean returns true only for "true" in any case, so any other
				// text, such as "yes" or "1", sets false rather than failing.
				this.isSuccess = Boolean.parseBoolean(isSuccessStr.trim().toLowerCase());
			} catch (NumberFormatException e) {
			}
		}

		// //////////////////////Server中的业务对象信息/////////////////
		// 获取消息所注册的businessObject列表
		List messageRegiestBoListJson = (List) map.get("messageBOList");
		// With no list in the payload, the flags are still applied and entries already in the list
		// are kept.
		if (null == messageRegiestBoListJson || messageRegiestBoListJson.isEmpty()) {
			return;
		}
		int index = 0;
		Map mapTmp = null;
		while (index < messageRegiestBoListJson.size()) {
			mapTmp = (Map) messageRegiestBoListJson.get(index);
			if (null != mapTmp && !mapTmp.isEmpty()) {
				// Entries whose name is blank or "NULL" come back as null and are skipped.
				MessageBO messageBO = MessageBO.getMessageBOFromMap(mapTmp);
				if (null != messageBO) {
					getMessageBOList().add(messageBO);
				}
			}
			index++;
		}
		return;
	}

	@Override
	public String unmarshall() throws NodeMarshallException {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"" + MessageType.MESSAGETYPE_JSON + "\":");
		sb.append("\"" + messageTypeMeum.toString() + "\"");
		sb.append(",\"isSuccess\":");
		// The flag is written as a quoted "true" or "false", which matches the String cast in
		// marshall.
		sb.append("\"" + this.isSuccess + "\"");
		if(null != this.errorMsg && !this.errorMsg.trim().isEmpty()){
			sb.append(",\"errorMsg\":");
			// JSONObject.quote adds the surrounding quotes and escapes quotes and control
			// characters inside the message.
			sb.append(JSONObject.quote(this.errorMsg));
		}
		if (null != this.messageBOList && !this.messageBOList.isEmpty()) {
			sb.append(",\"messageBOList\":");
			sb.append("[");
			int index = 0;
			for (MessageBO regiestBo : this.messageBOList) {
				// Blank-named entries are skipped, and index counts only entries actually written,
				// so commas stay correct: for [A, blank, B] the output is [{A},{B}].
				if (null == regiestBo.getBoName() || regiestBo.getBoName().trim().isEmpty()) {
					continue;
				}
				if (index++ > 0) {
					sb.append(",");
				}
				sb.append(MessageBO.convertMessageBoToJson(regiestBo));
			}
			sb.append("]");
		}
		sb.append("}");
		return sb.toString();
	}

	@Override
	public MessageTypeMeum getMessageTypeMeum() {
		return messageTypeMeum;
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<MessageBO> getMessageBOList() {
		return messageBOList;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((errorMsg == null) ? 0 : errorMsg.hashCode());
		result = prime * result + (isSuccess ? 1231 : 1237);
		// The hash covers the list's contents, so adding to the list after storing this object in
		// a hash set changes its hashCode.
		result = prime * result + ((messageBOList == null) ? 0 : messageBOList.hashCode());
		result = prime * result + ((messageTypeMeum == null) ? 0 : messageTypeMeum.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageClientBoUpdateResponse other = (MessageClientBoUpdateResponse) obj;
		if (errorMsg == null) {
			if (other.errorMsg != null)
				return false;
		} else if (!errorMsg.equals(other.errorMsg))
			return false;
		if (isSuccess != other.isSuccess)
			return false;
		if (messageBOList == null) {
			if (other.messageBOList != null)
				return false;
		} else if (!messageBOList.equals(other.messageBOList))
			return false;
		if (messageTypeMeum != other.messageTypeMeum)
			return false;
		return true;
	}
	
}
