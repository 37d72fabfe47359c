/*
 * Serializable bean implementing CmsUser: a user id and name, a role string and a site id. It has
 * plain getters and setters only, and the long fields read 0 until set.
 */
package com.taobao.common.category.dal.dataobject;

import java.io.Serializable;

public class CmsUserDO implements Serializable, CmsUser {

	private static final long serialVersionUID = 1L;
	/**
	 * role is free text; this class checks no values.
	 */
	private String role;
	private long userId;
	private String userName;
	private long siteId;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}
}
