/*
 * Holds a tsc string for one combination of brand id, face value id, area id and city id, all
 * stored as plain longs.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

/**
 * No toString is defined, so printing this object shows only Object's class name and hash code,
 * not its fields. Unset ids read as 0.
 */
public class EcardTscDO implements Serializable {

	private static final long serialVersionUID = -2932199971696166979L;
	private long brandId;
	private long faceValueId;
	private long areaId;
	private long cityId;
	private String tsc;

	public long getBrandId() {
		return brandId;
	}

	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}

	public long getFaceValueId() {
		return faceValueId;
	}

	public void setFaceValueId(long faceValueId) {
		this.faceValueId = faceValueId;
	}

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getTsc() {
		return tsc;
	}

	public void setTsc(String tsc) {
		this.tsc = tsc;
	}

}
