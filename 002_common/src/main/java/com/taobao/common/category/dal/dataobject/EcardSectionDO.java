/*
 * Holds one section with its own id, a parent section id that links it to another section, its
 * brand id, a name and a sort position. It is a mutable bean with no checks, and toString prints
 * every field by reflection.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class EcardSectionDO implements Serializable {

	private static final long serialVersionUID = -2932199971696166979L;
	private long sectionId;
	/**
	 * A long defaults to 0, so a section whose parent was never set reads as parent 0. Nothing
	 * here tells that apart from a real id of 0.
	 */
	private long parentSectionId;
	private long brandId;
	private String sectionName;
	private int sortOrder;

	public long getSectionId() {
		return sectionId;
	}

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
	}

	public long getParentSectionId() {
		return parentSectionId;
	}

	public void setParentSectionId(long parentSectionId) {
		this.parentSectionId = parentSectionId;
	}

	public long getBrandId() {
		return brandId;
	}

	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public String toString(){
		// Uses commons-lang reflection, so every field is printed, including fields added later.
		return ReflectionToStringBuilder.reflectionToString(this);
	}
}
