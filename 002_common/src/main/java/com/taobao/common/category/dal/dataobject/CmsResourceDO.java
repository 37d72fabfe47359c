/*
 * Serializable bean implementing CmsResource: an id, a name, a content string, and an owner given
 * as a type code plus an id. It has plain getters and setters only, and its primitive fields read
 * 0 until set.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class CmsResourceDO implements Serializable, CmsResource {

	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String content;
	/**
	 * The values of ownerType are not checked here; together with ownerId it identifies the owner.
	 */
	private int ownerType;
	private long ownerId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}
}
