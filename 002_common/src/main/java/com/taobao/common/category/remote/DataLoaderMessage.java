/*
 * Serializable message that carries a push pattern, a BO name and, per DO name, a
 * DataLoaderMessageDO describing that DO's columns and its rows keyed by primary-key value. Both
 * maps are created final in the constructors and handed out live by their getters, so callers fill
 * them in place rather than replacing them.
 */
package com.taobao.common.category.remote;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataLoaderMessage implements Serializable {

	private static final long serialVersionUID = 4518422468055307468L;

	private int pushPattern; 
	private String boName; 
	/**
	 * ConcurrentHashMap rejects null keys and values, so every DO name and DO object put here must
	 * be non-null.
	 */
	private final Map<String, DataLoaderMessageDO> doToTableInfoMap;
	
	public DataLoaderMessage(){
		doToTableInfoMap = new ConcurrentHashMap<String, DataLoaderMessageDO>();
	}
	
	public int getPushPattern() {
		return pushPattern;
	}
	public void setPushPattern(int dataType) {
		this.pushPattern = dataType;
	}
	public String getBoName() {
		return boName;
	}
	public void setBoName(String className) {
		this.boName = className;
	}
	
	public Map<String, DataLoaderMessageDO> getDoToTableInfoMap() {
		return doToTableInfoMap;
	}

	public static class DataLoaderMessageDO implements Serializable {

		private static final long serialVersionUID = -6263462662574136469L;
		private String doName;
		private String[] fieldNames;
		private String[] pkFieldNames;
		/**
		 * Row arrays are stored as given under their primary-key string; as with the outer map,
		 * null keys or values are rejected.
		 */
		private final Map<String, String[]> pkValToRowValues;
		
		public DataLoaderMessageDO() {
			this.pkValToRowValues = new ConcurrentHashMap<String, String[]>();
		}

		public String getDoName() {
			return doName;
		}
		public void setDoName(String name) {
			this.doName = name;
		}
		public String[] getFieldNames() {
			return fieldNames;
		}
		public void setFieldNames(String[] fieldNames) {
			this.fieldNames = fieldNames;
		}
		
		public String[] getPkFieldNames() {
			return pkFieldNames;
		}

		public void setPkFieldNames(String[] pkFieldNames) {
			this.pkFieldNames = pkFieldNames;
		}

		public Map<String, String[]> getPkValToRowValues() {
			return pkValToRowValues;
		}
	}

}
