/*
 * Holds one business object's name, version and creation time, and converts it to and from the
 * JSON fragment that the message classes embed in their object lists. convertMessageBoToJson
 * writes a flat object in which every value is quoted as a string. getMessageBOFromMap reads the
 * same shape back from a decoded map and undoes the colon substitution applied to the version. An
 * object without a usable name is dropped in both directions: the writer returns an empty string
 * and the reader returns null.
 */
package com.taobao.common.category.message;

import java.util.Map;

public class MessageBO {

	/**
	 * 业务对象名
	 */
	private String boName;
	/**
	 * 业务对象版本号
	 */
	private String boVersion;
	/**
	 * 业务对象创建时间
	 */
	private long timeCreated;

	/**
	 * 将MessageBO转换为json串
	 */
	public static String convertMessageBoToJson(MessageBO messageBO) {
		// A null object or a blank name yields "", so a caller that appends the result into an
		// array must filter such entries out first, as both message classes do before calling.
		if (null == messageBO || null == messageBO.getBoName() || messageBO.getBoName().trim().isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"boName\":");
		sb.append("\"" + messageBO.getBoName() + "\"");
		// A missing, blank or literal "NULL" version is written as "0". Otherwise every ":" is
		// swapped for MessageTypeParser.COLON_REPLACE, and getMessageBOFromMap reverses that swap,
		// so "1:2" round-trips to "1:2". A null version comes back as "0", not null.
		if (null != messageBO.getBoVersion() && !messageBO.getBoVersion().trim().isEmpty() && !messageBO.getBoVersion().trim().equalsIgnoreCase("NULL")) {
			sb.append(",\"boVersion\":");
			String boVersionTmp = messageBO.getBoVersion().replace(":", MessageTypeParser.COLON_REPLACE);
			sb.append("\"" + boVersionTmp + "\"");
		} else {
			sb.append(",\"boVersion\":");
			String boVersionTmp = "0";
			sb.append("\"" + boVersionTmp + "\"");
		}
		sb.append(",\"timeCreated\":");
		// The long is written inside quotes, which is why the reader casts it to String and then
		// parses it with Long.parseLong.
		sb.append("\"" + messageBO.getTimeCreated() + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * 从map中获取MessageBO对象
	 */
	public static MessageBO getMessageBOFromMap(Map map) {
		// The map must be non-null, and each value read here must be a String or null, since every
		// value is cast to String.
		if (null == map.get("boName") || ((String) map.get("boName")).trim().isEmpty()) {
			return null;
		}
		MessageBO regiestBo = new MessageBO();
		if (null != map.get("boName")) {
			String boNameTmp = ((String) map.get("boName")).trim();
			// A name spelled "NULL" in any case is never set, so the final check below returns
			// null for it.
			if (!boNameTmp.isEmpty() && !boNameTmp.trim().equalsIgnoreCase("NULL")) {
				regiestBo.setBoName(boNameTmp);
			}
		}
		if (null != map.get("boVersion")) {
			String boVersionTmp = ((String) map.get("boVersion")).trim();
			if (!boVersionTmp.isEmpty() && !boVersionTmp.trim().equalsIgnoreCase("NULL")) {
				regiestBo.setBoVersion(boVersionTmp.replace(MessageTypeParser.COLON_REPLACE, ":"));
			}
		}
		if (null != map.get("timeCreated")) {
			String timeCreatedStr = (String) map.get("timeCreated");
			try {
				// An unparsable time leaves timeCreated at 0 but still keeps the object.
				regiestBo.setTimeCreated(Long.parseLong(timeCreatedStr.trim()));
			} catch (NumberFormatException e) {
			}
		}
		// Catches the names rejected above, such as "NULL", which pass the first guard but were
		// never assigned.
		if (null == regiestBo.getBoName() || regiestBo.getBoName().trim().isEmpty()) {

			return null;
		}
		return regiestBo;
	}

	/**
	 * 默认构造方法
	 */
	public MessageBO() {

	}

	public String getBoName() {
		return boName;
	}

	public void setBoName(String boName) {
		this.boName = boName;
	}

	public String getBoVersion() {
		return boVersion;
	}

	public void setBoVersion(String boVersion) {
		this.boVersion = boVersion;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((boName == null) ? 0 : boName.hashCode());
		result = prime * result + ((boVersion == null) ? 0 : boVersion.hashCode());
		// Folds the long into an int by XOR-ing its high 32 bits with its low 32 bits.
		result = prime * result + (int) (timeCreated ^ (timeCreated >>> 32));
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
		MessageBO other = (MessageBO) obj;
		if (boName == null) {
			if (other.boName != null)
				return false;
		} else if (!boName.equals(other.boName))
			return false;
		if (boVersion == null) {
			if (other.boVersion != null)
				return false;
		} else if (!boVersion.equals(other.boVersion))
			return false;
		if (timeCreated != other.timeCreated)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MessageBO [boName=" + boName + ", boVersion=" + boVersion + ", timeCreated=" + timeCreated + "]";
	}

}
