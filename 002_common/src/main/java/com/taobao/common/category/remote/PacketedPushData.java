/*
 * Groups BO payloads into a list of BOUnit name/data byte pairs, alongside a push pattern, an info
 * type and an info string. setBOUintList flattens a map of PushDataObject values into units named
 * "boName#version" and appends one data-less unit carrying the overall version. getBoMapFromList
 * and getTotalVersion reverse that by splitting unit names on "#".
 */
package com.taobao.common.category.remote;

import com.taobao.common.category.config.CatServerConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketedPushData {
	private int pushPattern;
	private int infoType;
	private String info;
	private List<BOUnit> boUnitList;
	
	public PacketedPushData(int pp) {
		this.pushPattern = pp;
		this.boUnitList = new ArrayList<BOUnit>();
	}
	
	public void setPushPattern(int pp) {
		this.pushPattern = pp;
	}
	
	public int getPushPattern() {
		return this.pushPattern;
	}
	
	public void addToBOUNitList(BOUnit boUnit) {
		this.boUnitList.add(boUnit);
	}
	
	public List<BOUnit> getBOUnitList() {
		return this.boUnitList;
	}
	
	/**
	 * Sums each unit's length, then adds three 4-byte amounts and the default-charset byte length
	 * of info, so info must be set first or this throws NullPointerException; one 113-byte unit
	 * with info "ok" gives 113 + 12 + 2 = 127.
	 */
	public int getPPDLength() {
		int len = 0;
		for (BOUnit bo : this.boUnitList)
			len += bo.getLength();
		len += 4;
		len += 4;
		len += 4;
		len += this.info.getBytes().length;
		return len;
	}
	
	public class BOUnit {
		private int nameLength;
		private byte[] name;
		private int dataLength;
		private byte[] data;
		
		public BOUnit(byte[] name, byte[] data) {
			if (null != name) {
				this.name = name;
				this.nameLength = name.length;
			} else this.nameLength = 0;
			if (null != data) {
				this.data = data;
				this.dataLength = data.length;
			} else this.dataLength = 0;
		}
		
		public int getNameLength() {
			return this.nameLength;
		}
		
		public byte[] getName() {
			return this.name;
		}
		
		public int getDataLength() {
			return this.dataLength;
		}
		
		public byte[] getData() {
			return this.data;
		}
		
		/**
		 * Two 4-byte lengths precede the name and data bytes, so a 5-byte name with 100 data bytes
		 * gives 8 + 5 + 100 = 113; a null name or data counts as 0.
		 */
		public int getLength() {
			return 8 + this.nameLength + this.dataLength;
		}
		
	}
	
	/**
	 * Each map value must be a PushDataObject or the cast throws ClassCastException; even a null
	 * map still yields the overall-version unit, which is appended after all BO units.
	 */
	public void setBOUintList(ConcurrentHashMap<String, IPushable> boMap, String allVersion) {
		if (null != boMap) {
			for (Map.Entry<String, IPushable> boEntry : boMap.entrySet()) {
				String boName = boEntry.getKey();
				PushDataObject pushDO = (PushDataObject)boEntry.getValue();
				boName += "#" + pushDO.getVersion();
				this.addToBOUNitList(new BOUnit(boName.getBytes(), pushDO.getData()));
			}
		}
		String totalVersion = CatServerConstant.BO_VERSION_OVERALL_KEY;
		totalVersion += "#" + allVersion;
		this.addToBOUNitList(new BOUnit(totalVersion.getBytes(), null));
	}
	
	public ConcurrentHashMap<String, IPushable> getBoMapFromList() {
		ConcurrentHashMap<String, IPushable> boMap = new ConcurrentHashMap<String, IPushable>();
		for (BOUnit bo : this.getBOUnitList()) {
			// Units named with the overall key are skipped; the rest become PushDataObjects
			// holding the unit bytes as they are, without re-zipping, with the text after "#" as
			// version.
			if (!new String(bo.getName()).split("#")[0].equals(CatServerConstant.BO_VERSION_OVERALL_KEY)) {
				PushDataObject pdo = new PushDataObject(null, null);
				pdo.setData(bo.getData(), new String(bo.getName()).split("#")[1]);
				boMap.put(new String(bo.getName()).split("#")[0], pdo);
			}
		}
		return boMap;
	}
	
	public String getTotalVersion() {
		for (BOUnit bo : this.getBOUnitList()) {
			String[] version = new String(bo.name).split("#");
			if (CatServerConstant.BO_VERSION_OVERALL_KEY.equals(version[0])) {
				return version[1];
			}
		}
		// Returns "0" when no unit carries the overall key.
		return "0";
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
