/*
 * Serializable holder pairing a BO name and version with a map from DO name to an inner
 * name-to-object map. The map stays null until set, and the setter keeps the caller's map itself,
 * so later changes to it show through.
 */
package com.taobao.common.category.remote;

import java.io.Serializable;
import java.util.Map;

public class DoBeanListMessage implements Serializable {

	private static final long serialVersionUID = -8936781238943080289L;
	
	private String boName;
	private String version;
	private Map<String, Map<String, Object>> doNameToDoBeanListMap;
	
	public String getBoName() {
		return boName;
	}
	public void setBoName(String boName) {
		this.boName = boName;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Map<String, Map<String, Object>> getDoNameToDoBeanListMap() {
		return doNameToDoBeanListMap;
	}
	public void setDoNameToDoBeanListMap(
			Map<String, Map<String, Object>> doNameToDoBeanListMap) {
		this.doNameToDoBeanListMap = doNameToDoBeanListMap;
	}
	
	
}
