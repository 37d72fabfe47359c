/*
 * Carries one store category record: its id and parent id, its name and a full name path, a
 * display colour and image, two counters, a sort position, related forum and ad ids, a promoted
 * status, a channel string, deleted and status numbers, and creation and modification timestamps.
 * It is a mutable bean with no validation and no derived values. toString prints every field in
 * declaration order for logging.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;
import java.util.Date;

public class StoreCategoryDO implements Serializable {
	private static final long serialVersionUID = -6973662458802978797L;
	private int catId;
	/**
	 * parentId refers to another catId. As an int it reads 0 when never set, and nothing in this
	 * class says whether 0 has a special meaning.
	 */
	private int parentId;
	private String catName;
	/**
	 * deleted and status are separate ints, and this class keeps no rule between them, so callers
	 * must check each one as their own logic needs.
	 */
	private int deleted;
	/**
	 * subCounter and counter are plain stored numbers. Nothing here increments them or keeps them
	 * consistent with each other.
	 */
	private int subCounter;
	private int counter;
	private int sortOrder;
	private String catColour;
	private String catImage;
	/**
	 * catNamePath is stored as given. It is not rebuilt when catName or parentId changes, so the
	 * path and the name can drift apart if only one is updated.
	 */
	private String catNamePath;
	private int relatedForumId;
	private int relatedAdsId;
	private int promotedStatus;
	private String channel;
	/**
	 * The Date fields are held by reference. A caller that changes a Date it passed in, or one it
	 * got from a getter, also changes this object.
	 */
	private Date gmtCreate;
	private Date gmtModified;
	private int status;

	public String getCatColour() {
		return catColour;
	}

	public void setCatColour(String catColour) {
		this.catColour = catColour;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getCatImage() {
		return catImage;
	}

	public void setCatImage(String catImage) {
		this.catImage = catImage;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCatNamePath() {
		return catNamePath;
	}

	public void setCatNamePath(String catNamePath) {
		this.catNamePath = catNamePath;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getPromotedStatus() {
		return promotedStatus;
	}

	public void setPromotedStatus(int promotedStatus) {
		this.promotedStatus = promotedStatus;
	}

	public int getRelatedAdsId() {
		return relatedAdsId;
	}

	public void setRelatedAdsId(int relatedAdsId) {
		this.relatedAdsId = relatedAdsId;
	}

	public int getRelatedForumId() {
		return relatedForumId;
	}

	public void setRelatedForumId(int relatedForumId) {
		this.relatedForumId = relatedForumId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSubCounter() {
		return subCounter;
	}

	public void setSubCounter(int subCounter) {
		this.subCounter = subCounter;
	}

	@Override
	public String toString() {
		// Dates print through Date.toString in the JVM's default time zone, and null fields print
		// as null, e.g. [catId=12, parentId=0, catName=null, ...].
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("catId").append("=").append(getCatId());
		sb.append(", ");
		sb.append("parentId").append("=").append(getParentId());
		sb.append(", ");
		sb.append("catName").append("=").append(getCatName());
		sb.append(", ");
		sb.append("deleted").append("=").append(getDeleted());
		sb.append(", ");
		sb.append("subCounter").append("=").append(getSubCounter());
		sb.append(", ");
		sb.append("counter").append("=").append(getCounter());
		sb.append(", ");
		sb.append("sortOrder").append("=").append(getSortOrder());
		sb.append(", ");
		sb.append("catColour").append("=").append(getCatColour());
		sb.append(", ");
		sb.append("catImage").append("=").append(getCatImage());
		sb.append(", ");
		sb.append("catNamePath").append("=").append(getCatNamePath());
		sb.append(", ");
		sb.append("relatedForumId").append("=").append(getRelatedForumId());
		sb.append(", ");
		sb.append("relatedAdsId").append("=").append(getRelatedAdsId());
		sb.append(", ");
		sb.append("promotedStatus").append("=").append(getPromotedStatus());
		sb.append(", ");
		sb.append("channel").append("=").append(getChannel());
		sb.append(", ");
		sb.append("gmtCreate").append("=").append(getGmtCreate());
		sb.append(", ");
		sb.append("gmtModified").append("=").append(getGmtModified());
		sb.append(", ");
		sb.append("status").append("=").append(getStatus());
		sb.append("]");
		return sb.toString();
	}
}
