/*
 * A push command sent from server to clients. It names the business objects to push and carries
 * the push pattern, the client version, an optional version string, three behaviour flags, and
 * target app names and client IPs. unmarshall hand-builds a JSON object in which every scalar is
 * quoted and each target is a single-key object inside an array. marshall decodes that shape
 * through JsonDecoder, checks the message type, and fills this instance, appending to the existing
 * collections. getWarnLogInfo and getBoNameSet derive a log line and the set of pushed names from
 * the same state.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.config.CatServerConstant;
import com.taobao.common.category.message.MessageType.MessageTypeMeum;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server 向Client推送业务对象数据消息
 * 
 */
@SuppressWarnings("unused")
public class MessageDataRequest implements MarshallableMessage {

	private static final long serialVersionUID = -6180915489499524945L;
	
	/**消息类型*/
	private final MessageTypeMeum messageTypeMeum = MessageTypeMeum.MESSAGETYPE_CSTOAS_DATATREUST;
	
	/**推送模式*/
	private int pushPattern;
	
	/**推送客户端版本号*/
	private int clientVersion = CatServerConstant.CLIENT_VERSION_CURRENT;
	
	/**额外推送版本号*/
	private String version;
	
	/**消息列表*/
	protected final List<MessageBO> messageBoList = new ArrayList<MessageBO>();
	
	/**是否需要Client端重新加载数据，如果bo修改其下的数据需要重新加载*/
	private boolean isNeedReload = false;
	
	/**是否需要在Server端重新发送相关BO的数据信息*/
	private boolean isAsReSendDataToCs = false;
	
	/**是否推送注册该BO的所有Client*/
	private boolean isPushAll = false;
	
	/**针对相关APP 进行推送*/
	private final Set<String> appNameSet = new LinkedHashSet<String>();
	
	/**针对clientIP进行推送*/
	private final Set<String> clientIPSet = new LinkedHashSet<String>();
	
	/**
	 * Keys absent from the JSON keep their current values, with one exception: clientVersion is
	 * reset to 0 when it is missing, blank, "NULL" or unparsable. A decoded message that omits it
	 * therefore reads as version 0, not CLIENT_VERSION_CURRENT.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void marshall(String jsonString) throws NodeMarshallException {
		JsonDecoder decoder = new JsonDecoder();
		Map map = null;
		try {
			// A decode exception is swallowed, and the null map then makes the method return
			// without touching any field.
			map = decoder.parseSingleObject(jsonString);
		} catch (Exception e) {
		}
		if (null == map || map.isEmpty()) {
			return;
		}

		MessageTypeMeum messageTypeReal = MessageTypeMeum.MESSAGETYPE_INVALID;
		if (null != map.get(MessageType.MESSAGETYPE_JSON)) {
			String messageTypeStr = (String) map.get(MessageType.MESSAGETYPE_JSON);
			try {
				messageTypeReal = MessageTypeMeum.parseMessageType(messageTypeStr.trim());
			} catch (NumberFormatException e) {
			}
		}
		// The type is checked before any field is read, so a mismatch throws and leaves the
		// instance unchanged.
		if (!messageTypeReal.equals(this.getMessageTypeMeum())) {
			throw new NodeMarshallException(" message type is " + messageTypeReal + ", expect is " + this.getMessageTypeMeum());
		}
		//获取是否全部推送 
		if(null != map.get("isPushAll")){
			String isPushAllStr = (String) map.get("isPushAll");
			try {
				// An empty or "NULL" string keeps the flag at its current value. Otherwise
				// parseBoolean yields true only for "true" in any case, so "TRUE" gives true and
				// "1" gives false.
				if(!isPushAllStr.isEmpty() && !isPushAllStr.trim().equalsIgnoreCase("NULL")){
					this.isPushAll = Boolean.parseBoolean(isPushAllStr.trim().toLowerCase());
				}
			} catch (Exception e) {
			}
		}
		//获取是否需要在AdminServer端重新发送相关BO的数据信息 
		if(null != map.get("isAsReSendDataToCs")){
			String isAsReSendDataToCsStr = (String) map.get("isAsReSendDataToCs");
			try {
				if(!isAsReSendDataToCsStr.isEmpty() && !isAsReSendDataToCsStr.trim().equalsIgnoreCase("NULL")){
					this.isAsReSendDataToCs = Boolean.parseBoolean(isAsReSendDataToCsStr.trim().toLowerCase());
				}
			} catch (Exception e) {
			}
		}
		//获取是否需要重新装载数据的标识 
		if(null != map.get("isNeedReload")){
			String isNeedReloadStr = (String) map.get("isNeedReload");
			try {
				if(!isNeedReloadStr.isEmpty() && !isNeedReloadStr.trim().equalsIgnoreCase("NULL")){
					this.isNeedReload = Boolean.parseBoolean(isNeedReloadStr.trim().toLowerCase());
				}
			} catch (Exception e) {
			}
		}
		//获取推送模式
		if (null != map.get("pushPattern")) {
			String pushPatternStr = (String) map.get("pushPattern");
			try {
				// An unparsable pattern keeps the previous value, which is 0 on a fresh instance.
				this.pushPattern = Integer.parseInt(pushPatternStr.trim());
			} catch (NumberFormatException e) {
			}
		}
		//获取客户端版本号，缺失或无法解析时为0
		if (null != map.get("clientVersion")) {
			String clientVersionStr = (String) map.get("clientVersion");
			// Example: "3" sets 3, while "abc", "" or "NULL" each set 0.
			if(clientVersionStr.isEmpty() || clientVersionStr.trim().equalsIgnoreCase("NULL")){
				this.clientVersion = 0;
			} else {
				try {
					this.clientVersion = Integer.parseInt(clientVersionStr.trim());
				} catch (NumberFormatException e) {
					this.clientVersion = 0;
				}
			}
		} else{
			this.clientVersion = 0;
		}
		//获取推送版本信息
		if (null != map.get("version")) {
			String versionTmp = ((String) map.get("version")).trim();
			if(!versionTmp.isEmpty() && !versionTmp.trim().equalsIgnoreCase("NULL")){
				// Reverses the colon substitution that unmarshall applies to version.
				this.version = versionTmp.replace(MessageTypeParser.COLON_REPLACE, ":");
			}
		} 
		//获取appName 列表
		List appNameSetJson = (List) map.get("appNameSet");
		if (null != appNameSetJson && !appNameSetJson.isEmpty()) {
			int index = 0;
			Map mapTmp = null;
			while (index < appNameSetJson.size()) {
				// index is advanced inside the get call, so each continue below still moves to the
				// next element instead of looping forever.
				mapTmp = (Map) appNameSetJson.get(index++);
				if (null == mapTmp || mapTmp.isEmpty() || null == mapTmp.get("appName")) {
					continue;
				}
				// Each entry must be an object with an "appName" string. Blank or "NULL" names are
				// skipped, and the LinkedHashSet drops duplicates while keeping first-seen order.
				String appNameTmp = ((String) mapTmp.get("appName")).trim();
				if(appNameTmp.isEmpty() || appNameTmp.trim().equalsIgnoreCase("NULL")){
					continue;
				}
				this.getAppNameSet().add(appNameTmp);
			}
		}
		//获取clientIP 列表
		List clientIPSetJson = (List) map.get("clientIPSet");
		if (null != clientIPSetJson && !clientIPSetJson.isEmpty()) {
			int index = 0;
			Map mapTmp = null;
			while (index < clientIPSetJson.size()) {
				mapTmp = (Map) clientIPSetJson.get(index++);
				if (null == mapTmp || mapTmp.isEmpty() || null == mapTmp.get("clientIP")) {
					continue;
				}
				// The same rules as for appName apply: blank or "NULL" IPs are skipped, and
				// duplicates collapse in first-seen order.
				String clientIPTmp = ((String) mapTmp.get("clientIP")).trim();
				if(clientIPTmp.isEmpty() || clientIPTmp.trim().equalsIgnoreCase("NULL")){
					continue;
				}
				this.getClientIPSet().add(clientIPTmp);
			}
		}
		//获取推送消息列表
		List messageBoListJson = (List) map.get("messageBoList");
		if (null != messageBoListJson && !messageBoListJson.isEmpty()) {
			int index = 0;
			Map mapTmp = null;
			while (index < messageBoListJson.size()) {
				mapTmp = (Map) messageBoListJson.get(index++);
				if (null != mapTmp && !mapTmp.isEmpty()) {
					// Entries without a usable name come back as null and are not added.
					MessageBO messageBO = MessageBO.getMessageBOFromMap(mapTmp);
					if (null != messageBO) {
						this.getMessageBoList().add(messageBO);
					}
				}
			}
		}
	}

	@Override
	public String unmarshall() throws NodeMarshallException {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"" + MessageType.MESSAGETYPE_JSON + "\":");
		sb.append("\"" + this.getMessageTypeMeum().toString() + "\"");
		// The version is omitted when blank, and its colons are replaced so that marshall can
		// restore them.
		if(null != version && !version.trim().isEmpty()){
			sb.append(",\"version\":");
			sb.append("\"" + version.replace(":", MessageTypeParser.COLON_REPLACE) + "\"");
		}
		sb.append(",\"pushPattern\":");
		// Numbers and flags are written quoted because marshall casts every value to String before
		// parsing it.
		sb.append("\"" + this.pushPattern + "\"");
		sb.append(",\"clientVersion\":");
		sb.append("\"" + this.clientVersion + "\"");
		sb.append(",\"isPushAll\":");
		sb.append("\"" + this.isPushAll + "\"");
		sb.append(",\"isAsReSendDataToCs\":");
		sb.append("\"" + this.isAsReSendDataToCs + "\"");
		sb.append(",\"isNeedReload\":");
		sb.append("\"" + this.isNeedReload + "\"");
		
		if (null != this.messageBoList && !this.messageBoList.isEmpty()) {
			sb.append(",\"messageBoList\":");
			sb.append("[");
			int index = 0;
			for (MessageBO regiestBo : this.messageBoList) {
				// Blank-named entries are skipped, and index counts only written entries, so no
				// stray comma appears.
				if(null == regiestBo.getBoName() || regiestBo.getBoName().trim().isEmpty()){
					continue;
				}
				if (index++ > 0) {
					sb.append(",");
				}
				sb.append(MessageBO.convertMessageBoToJson(regiestBo));
			}
			sb.append("]");
		}
		
		if (null != this.appNameSet && !this.appNameSet.isEmpty()) {
			sb.append(",\"appNameSet\":");
			sb.append("[");
			int index = 0;
			for (String appNameTmp : this.appNameSet) {
				if (index++ > 0) {
					sb.append(",");
				}
				sb.append("{");
				sb.append("\"appName\":");
				// Each name is wrapped in a single-key {"appName":...} object, which is the shape
				// marshall looks for.
				sb.append("\"" + appNameTmp + "\"");
				sb.append("}");
			}
			sb.append("]");
		}
		
		if (null != this.clientIPSet && !this.clientIPSet.isEmpty()) {
			sb.append(",\"clientIPSet\":");
			sb.append("[");
			int index = 0;
			for (String clientIPTmp : this.clientIPSet) {
				if (index++ > 0) {
					sb.append(",");
				}
				sb.append("{");
				sb.append("\"clientIP\":");
				// Each IP is wrapped as {"clientIP":...}, matching the key marshall reads.
				sb.append("\"" + clientIPTmp + "\"");
				sb.append("}");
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

	/**
	 * Server 端推送数据警告日志
	 */
	public String getWarnLogInfo(){
		StringBuilder sbLog = new StringBuilder();
		sbLog.append("clientVersion = ").append(this.clientVersion);
		// A pattern of 0 is logged as a full push, and any other value as incremental.
		sbLog.append(",pushPattern = ").append(this.pushPattern== 0 ? "全量" : "增量");
		sbLog.append(",推送BO:");
		//计算本次推送数据有哪些businessObject
		for (MessageBO messageBO : this.getMessageBoList()) {
			// Every name, including the last, is followed by the separator, and a null name prints
			// as "null".
			sbLog.append(messageBO.getBoName()).append("、");
		}
		sbLog.append(this.isNeedReload() ? ",重新装载数据" : ",无需重新装载数据");
		if(this.isAsReSendDataToCs()){
			sbLog.append(",Admin重新发送相关BO数据的同时承载推送命令");
		}
		// When isPushAll is set, the app and IP targets are not logged even if they are non-empty.
		if(this.isPushAll()){
			sbLog.append(",针对所有注册该BO的client");
		}else {
			if(null != this.getAppNameSet() && !this.getAppNameSet().isEmpty()){
				sbLog.append(",针对APP:");
				for (String appName : this.getAppNameSet()) {
					sbLog.append(appName).append("、");
				}
			}
			if(null != this.getClientIPSet() && !this.getClientIPSet().isEmpty()){
				sbLog.append(",针对clientIP:");
				for (String clientIP : this.getClientIPSet()) {
					sbLog.append(clientIP).append("、");
				}
			}
		}
		return sbLog.toString();
	}
	
	/**
	 * 获取当前消息包含的所有boName
	 */
	public Set<String> getBoNameSet(){
		// Delegates to the overload with this instance's own list, so the result reflects any
		// entries added through getMessageBoList.
		return getBoNameSet(this.getMessageBoList());
	}
	
	public Set<String> getBoNameSet(List<MessageBO> messageBoList){
		// The LinkedHashSet keeps first-appearance order and drops duplicates. Names are checked
		// trimmed but stored untrimmed, so "A" and "A " stay distinct, and a null list gives an
		// empty set.
		Set<String> boNameSet = new LinkedHashSet<String>();
		if(null == messageBoList){
			return boNameSet;
		}
		//计算本次推送数据有哪些businessObject
		for (MessageBO messageBO : messageBoList) {
			if(null == messageBO || null == messageBO.getBoName()){
				continue;
			}
			if(messageBO.getBoName().trim().isEmpty()){
				continue;
			}
			boNameSet.add(messageBO.getBoName());
		}
		return boNameSet;
	}

	public int getPushPattern() {
		return pushPattern;
	}

	public void setPushPattern(int pushPattern) {
		this.pushPattern = pushPattern;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isPushAll() {
		return isPushAll;
	}

	public void setPushAll(boolean isPushAll) {
		this.isPushAll = isPushAll;
	}

	public List<MessageBO> getMessageBoList() {
		return messageBoList;
	}

	public Set<String> getAppNameSet() {
		return appNameSet;
	}

	public Set<String> getClientIPSet() {
		return clientIPSet;
	}

	public boolean isNeedReload() {
		return isNeedReload;
	}

	public void setNeedReload(boolean isNeedReload) {
		this.isNeedReload = isNeedReload;
	}

	public boolean isAsReSendDataToCs() {
		return isAsReSendDataToCs;
	}

	public void setAsReSendDataToCs(boolean isAsReSendDataToCs) {
		this.isAsReSendDataToCs = isAsReSendDataToCs;
	}
	
	/**
	 * There is no setter, so after construction only marshall changes clientVersion.
	 */
	public int getClientVersion() {
		return clientVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((appNameSet == null) ? 0 : appNameSet.hashCode());
		result = prime * result + ((clientIPSet == null) ? 0 : clientIPSet.hashCode());
		result = prime * result + (isAsReSendDataToCs ? 1231 : 1237);
		result = prime * result + (isNeedReload ? 1231 : 1237);
		result = prime * result + (isPushAll ? 1231 : 1237);
		result = prime * result + ((messageBoList == null) ? 0 : messageBoList.hashCode());
		// The hash covers the mutable list and sets, so changing them alters hashCode.
		result = prime * result + clientVersion;
		result = prime * result + ((messageTypeMeum == null) ? 0 : messageTypeMeum.hashCode());
		result = prime * result + pushPattern;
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
		MessageDataRequest other = (MessageDataRequest) obj;
		if (appNameSet == null) {
			if (other.appNameSet != null)
				return false;
		} else if (!appNameSet.equals(other.appNameSet))
			return false;
		if (clientIPSet == null) {
			if (other.clientIPSet != null)
				return false;
		} else if (!clientIPSet.equals(other.clientIPSet))
			return false;
		if (isAsReSendDataToCs != other.isAsReSendDataToCs)
			return false;
		if (isNeedReload != other.isNeedReload)
			return false;
		if (isPushAll != other.isPushAll)
			return false;
		if (messageBoList == null) {
			if (other.messageBoList != null)
				return false;
		} else if (!messageBoList.equals(other.messageBoList))
			return false;
		if (clientVersion != other.clientVersion)
			return false;
		if (messageTypeMeum != other.messageTypeMeum)
			return false;
		if (pushPattern != other.pushPattern)
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		return true;
	}
}
