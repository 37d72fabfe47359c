/*
 * A client's request to check versions, holding a version string and a list of MessageBO entries.
 * marshall fills the fields from JSON whose MESSAGETYPE must be
 * MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST, and unmarshall writes them back in the same shape.
 * Colons in the version are swapped for MessageTypeParser.COLON_REPLACE on writing and restored on
 * reading, so a version such as "1.2:3" travels as "1.2&$@3" and comes back unchanged.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageVersionCheckRequest implements MarshallableMessage{
	//消息类型
	private final MessageType.MessageTypeMeum messageTypeMeum=MessageType.MessageTypeMeum.MESSAGETYPE_CSTOAS_CHECKVERSION_REQUEST;
	private String version;
	/**
	 * Final and only appended to, so calling marshall on a used instance adds to its existing
	 * entries.
	 */
	protected final List<MessageBO> messageBoList=new ArrayList<MessageBO>();
	
	
	@Override
	public void marshall(String jsonString) throws NodeMarshallException{
		JsonDecoder decoder=new JsonDecoder();
        Map map=null;
        try {
				// Text that is unparsable or parses to an empty map leaves every field untouched
				// and raises nothing.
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
        	// A missing or unknown type reads as INVALID and fails this check with
        	// NodeMarshallException.
        	if(!messageTypeReal.equals(this.getMessageTypeMeum())){
        		throw new NodeMarshallException(" message type is "+messageTypeReal+", expect is "+this.getMessageTypeMeum());
        	}
        	if(null!=map.get("version")){
				String versionTmp=((String)map.get("version")).trim();
				// A blank or "NULL" version keeps the current value; otherwise the value is stored
				// trimmed, with the replacement token turned back into colons.
				if(!versionTmp.isEmpty() && !versionTmp.trim().equalsIgnoreCase("NULL")){
					this.version=versionTmp.replace(MessageTypeParser.COLON_REPLACE,":");
				}
			}

			List messageBoListJson=(List)map.get("messageBoList");
			if(null!=messageBoListJson && !messageBoListJson.isEmpty()){
				for(int index=0;index<messageBoListJson.size();index++){
					// Null or empty entries, and those for which getMessageBOFromMap returns null,
					// are skipped.
					Map mapTmp=(Map)messageBoListJson.get(index);
					if(null!=mapTmp && !mapTmp.isEmpty()){
						MessageBO messageBO=MessageBO.getMessageBOFromMap(mapTmp);
						if(null!=messageBO){
							this.getMessageBoList().add(messageBO);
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
		// A blank version is omitted, and a reader then keeps its own version value.
		if(null!=this.version && !this.version.trim().isEmpty()){
			sb.append(",\"version\":");
			sb.append("\""+this.version.replace(":", MessageTypeParser.COLON_REPLACE)+"\"");
		}
		//同时有多个BO在一个机器上注册
		if(null!=this.messageBoList && !this.messageBoList.isEmpty()){
			sb.append(",\"messageBoList\":");
			sb.append("[");
			int index=0;
			for(MessageBO regiestBo:this.messageBoList){
				if(null!=regiestBo.getBoName() && !regiestBo.getBoName().trim().isEmpty()){
					// Only entries with a non-blank name are written, and index counts only those,
					// so commas fall between written entries; a list whose names are all blank
					// gives an empty array.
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

	@Override
	public MessageType.MessageTypeMeum getMessageTypeMeum() {
		return messageTypeMeum;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<MessageBO> getMessageBoList() {
		return messageBoList;
	}

	/**
	 * hashCode and equals both cover the type, version and list, with list order significant, so
	 * equal requests hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((messageBoList == null) ? 0 : messageBoList.hashCode());
		result = prime * result
				+ ((messageTypeMeum == null) ? 0 : messageTypeMeum.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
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
		MessageVersionCheckRequest other = (MessageVersionCheckRequest) obj;
		if (messageBoList == null) {
			if (other.messageBoList != null)
				return false;
		} else if (!messageBoList.equals(other.messageBoList))
			return false;
		if (messageTypeMeum != other.messageTypeMeum)
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}

	//serialVersionUID - for MessageVersionCheckRequest
	private static final long serialVersionUID = 2751537151572738288L;

}
