/*
 * Carries a client's registration: its app name, client version, whether version checking is
 * wanted, whether registration succeeded, and the MessageBO entries it registers. marshall fills
 * these fields from JSON text, and unmarshall builds JSON text from them. Every scalar is written
 * as a quoted string, which is why marshall reads each value back as a String and then parses it.
 * marshall rejects text whose MESSAGETYPE is not MESSAGETYPE_REGIESTBO, and it appends to the
 * existing list rather than replacing it.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.config.CatServerConstant;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageRegiestBo implements MarshallableMessage{
	//消息类型
	private final MessageType.MessageTypeMeum messageTypeMeum=MessageType.MessageTypeMeum.MESSAGETYPE_REGIESTBO;
	/**
	 * Final and filled in place: marshall only appends, so parsing into an instance that already
	 * holds entries keeps the old ones as well.
	 */
	protected final List<MessageBO> messageRegiestBoList=new ArrayList<MessageBO>();
	/**
	 * These defaults hold for a new object and stay when the JSON lacks the key, except
	 * clientVersion, which marshall sets to 0 whenever its key is missing or unusable.
	 */
	protected boolean isNeedCheckVersion=true;
	protected String appName;
	protected boolean isRegiestSuccess=true;
	private int clientVersion=CatServerConstant.CLIENT_VERSION_CURRENT;
	@Override
	public MessageType.MessageTypeMeum getMessageTypeMeum() {
		return messageTypeMeum;
	}

	@Override
	public void marshall(String jsonString) throws NodeMarshallException{
		JsonDecoder decoder=new JsonDecoder();
        Map map=null;
        try {
				// A parse failure leaves map null, so the method then does nothing and returns
				// normally; only a present but wrong message type raises an exception.
				map=decoder.parseSingleObject(jsonString);
		} catch (Exception e) {
			//解析失败时忽略
		}
        if(null!=map && !map.isEmpty()){
    		MessageType.MessageTypeMeum messageTypeReal=MessageType.MessageTypeMeum.MESSAGETYPE_INVALID;
        	if(null!=map.get(MessageType.MESSAGETYPE_JSON)){
				String messageTypeStr=(String)map.get(MessageType.MESSAGETYPE_JSON);
				try {
					messageTypeReal=MessageType.MessageTypeMeum.parseMessageType(messageTypeStr.trim());
				} catch (NumberFormatException e) {
					//消息类型未拿到，后续进行异常处理操作
				}
			}
        	// A missing MESSAGETYPE key leaves MESSAGETYPE_INVALID here, so such text fails this
        	// check too.
        	if(!messageTypeReal.equals(this.getMessageTypeMeum())){
        		throw new NodeMarshallException(" message type is "+messageTypeReal+", expect is "+this.getMessageTypeMeum());
        	}
			//客户端版本号
			if(null!=map.get("clientVersion")){
				String clientVersionStr=(String)map.get("clientVersion");
				// Example: " 42 " gives 42, while "NULL", "" or "4x" give 0, the same as a missing
				// key.
				if(!clientVersionStr.isEmpty() && !clientVersionStr.trim().equalsIgnoreCase("NULL")){
					try {
						this.clientVersion=Integer.parseInt(clientVersionStr.trim());
					} catch (NumberFormatException e) {
						this.clientVersion=0;
					}
				}else {
					this.clientVersion=0;
				}
			}else {
				this.clientVersion=0;
			}
			//appName
			if(null!=map.get("appName")){
				String appNameTmp=((String)map.get("appName")).trim();
				try {
					String tmp=appNameTmp;
					// An empty or "NULL" appName leaves any earlier value in place instead of
					// clearing it.
					if(!tmp.isEmpty() && !tmp.trim().equalsIgnoreCase("NULL")){
						this.appName=appNameTmp;
					}
				} catch (Exception e) {
				}
			}
			
			//是否需要校验版本信息
			if(null!=map.get("isNeedCheckVersion")){
				String needCheckVersionStr=(String)map.get("isNeedCheckVersion");
				try {
					// parseBoolean yields true only for "true" in any case, so "yes" or "1" set
					// the flag to false.
					this.isNeedCheckVersion=Boolean.parseBoolean(needCheckVersionStr.trim().toLowerCase());
				} catch (NumberFormatException e) {
					//不处理
				}
			}
			
			//是否注册成功
			if(null!=map.get("isRegiestSuccess")){
				String isRegiestSuccessStr=(String)map.get("isRegiestSuccess");
				try {
					this.isRegiestSuccess=Boolean.parseBoolean(isRegiestSuccessStr.trim().toLowerCase());
				} catch (NumberFormatException e) {
					//不处理
				}
			}
			
			List messageRegiestBoListJson=(List)map.get("messageRegiestBoList");
			if(null!=messageRegiestBoListJson && !messageRegiestBoListJson.isEmpty()){
				for(int index=0;index<messageRegiestBoListJson.size();index++){
					// Null or empty entries, and those for which getMessageBOFromMap returns null,
					// are skipped without error.
					Map mapTmp=(Map)messageRegiestBoListJson.get(index);
					if(null!=mapTmp && !mapTmp.isEmpty()){
						MessageBO messageBO=MessageBO.getMessageBOFromMap(mapTmp);
						if(null!=messageBO){
							this.getMessageRegiestBoList().add(messageBO);
						}
					}
				}
			}
        }
	}

	@Override
	public String unmarshall() throws NodeMarshallException {
		StringBuilder sb=new StringBuilder();
		sb.append("{");
		sb.append("\""+MessageType.MESSAGETYPE_JSON+"\":");
		sb.append("\""+this.getMessageTypeMeum().toString()+"\"");
		sb.append(",\"isNeedCheckVersion\":");
		// Booleans and the version are quoted, so the output holds "true" and "7" as strings,
		// which matches the String casts in marshall.
		sb.append("\""+isNeedCheckVersion+"\"");
		//客户端版本号
		sb.append(",\"clientVersion\":");
		sb.append("\""+this.clientVersion+"\"");
		

		sb.append(",\"isRegiestSuccess\":");
		sb.append("\""+isRegiestSuccess+"\"");
		//appName
		if(null!=appName && !appName.trim().isEmpty()){
			sb.append(",\"appName\":");
			sb.append("\""+appName+"\"");
		}
		//同时有多个BO在一个机器上注册
		if(null!=this.messageRegiestBoList && !this.messageRegiestBoList.isEmpty()){
			sb.append(",\"messageRegiestBoList\":");
			sb.append("[");
			int index=0;
			for(MessageBO regiestBo:this.messageRegiestBoList){
				if(null!=regiestBo.getBoName() && !regiestBo.getBoName().trim().isEmpty()){
					// index counts only the entries actually written, so entries with null or
					// blank names are dropped without stray commas; names A, blank, B give [A,B]
					// with one comma, and if every name is blank the output is an empty array.
					if(index++>0){
						sb.append(",");
					}
					sb.append(MessageBO.convertMessageBoToJson(regiestBo));
				}
			}
			sb.append("]");
		}
		sb.append("}");
		return sb.toString();
	}
	
	//Bean Method

	public int getClientVersion() {
		return clientVersion;
	}

	public boolean isNeedCheckVersion() {
		return isNeedCheckVersion;
	}

	public void setNeedCheckVersion(boolean isNeedCheckVersion) {
		this.isNeedCheckVersion = isNeedCheckVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isRegiestSuccess() {
		return isRegiestSuccess;
	}

	public void setRegiestSuccess(boolean isRegiestSuccess) {
		this.isRegiestSuccess = isRegiestSuccess;
	}

	
	public List<MessageBO> getMessageRegiestBoList() {
		return messageRegiestBoList;
	}


	/**
	 * hashCode and equals use the same six fields, so equal objects hash alike; list order matters
	 * in both, since List equality is positional.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appName == null) ? 0 : appName.hashCode());
		result = prime * result + clientVersion;
		result = prime * result + (isNeedCheckVersion ? 1231 : 1237);
		result = prime * result + (isRegiestSuccess ? 1231 : 1237);
		result = prime
				* result
				+ ((messageRegiestBoList == null) ? 0 : messageRegiestBoList
						.hashCode());
		result = prime * result
				+ ((messageTypeMeum == null) ? 0 : messageTypeMeum.hashCode());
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
		MessageRegiestBo other = (MessageRegiestBo) obj;
		if (appName == null) {
			if (other.appName != null)
				return false;
		} else if (!appName.equals(other.appName))
			return false;
		if (clientVersion != other.clientVersion)
			return false;
		if (isNeedCheckVersion != other.isNeedCheckVersion)
			return false;
		if (isRegiestSuccess != other.isRegiestSuccess)
			return false;
		if (messageRegiestBoList == null) {
			if (other.messageRegiestBoList != null)
				return false;
		} else if (!messageRegiestBoList.equals(other.messageRegiestBoList))
			return false;
		if (messageTypeMeum != other.messageTypeMeum)
			return false;
		return true;
	}

	//serialVersionUID - for MessageRegiestBo
	private static final long serialVersionUID = -6107643978916690221L;

}
