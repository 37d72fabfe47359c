/*
 * The counts and paging flags are package-private fields that same-package code writes directly
 * and others only read. The row list, row map, statistics map, echo key and special key are all
 * created with the object, so their getters never start out null. Callers fill them in place,
 * either through the add methods or through the returned references. The timing, URL, success
 * flag, error code and remote address go through ordinary setters.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer to one query, filled by SearchEngine: counts and paging, the rows as a list or keyed
 * by a field, statistics by field name (null for the category block of V1/V2 answers), the echo
 * and special keys, and how the query went.
 */
public class SearchResult implements Serializable {
	/**
	 * Java serialization of a result also serializes every row, so any row that is not
	 * Serializable makes writing the result fail.
	 */
	private static final long serialVersionUID = 0L;

	/**
	 * These four counts and the two page flags have no setters; only code in this package can
	 * change them.
	 */
	int findNum;
	int allNum;
	int restrictNum;
	int returnNum;
	boolean hasPrevPage;
	boolean hasNextPage;

	/**
	 * Rows stay in the order they were added, and the getter hands back this same list rather than
	 * a copy.
	 */
	private List<Object> resultList = new ArrayList<Object>();
	/**
	 * A LinkedHashMap keeps rows in insertion order. Adding a second row under an existing key
	 * replaces the first row but keeps its original position.
	 */
	private Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
	/**
	 * Maps statistics by field name; a name that was never added makes getStatInfoSR return null.
	 */
	private Map<String, StatInfoSR> statInfoMap = new LinkedHashMap<String, StatInfoSR>();
	/**
	 * These two objects are never replaced; callers fill them through the references the getters
	 * return.
	 */
	private EchoKeySR echoKey = new EchoKeySR();
	private SpecialKeySR specialKey = new SpecialKeySR();

	private int searchTime;
	private String searchURL;
	private boolean success;
	private int errorCode;
	private String remoteAddress;

	public int getFindNum() {
		return findNum;
	}

	public int getAllNum() {
		return allNum;
	}

	public int getRestrictNum() {
		return restrictNum;
	}

	public int getReturnNum() {
		return returnNum;
	}

	public boolean isHasPrevPage() {
		return hasPrevPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public List<Object> getResultList() {
		return resultList;
	}

	public void addResultList(Object row) {
		resultList.add(row);
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	public void addResultMap(String key, Object row) {
		resultMap.put(key, row);
	}

	public Map<String, StatInfoSR> getStatInfoMap() {
		return statInfoMap;
	}

	public StatInfoSR getStatInfoSR(String name) {
		return statInfoMap.get(name);
	}

	public void addStatInfoSR(String name, StatInfoSR statInfo) {
		statInfoMap.put(name, statInfo);
	}

	public EchoKeySR getEchoKey() {
		return echoKey;
	}

	public SpecialKeySR getSpecialKey() {
		return specialKey;
	}

	public int getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(int searchTime) {
		this.searchTime = searchTime;
	}

	public String getSearchURL() {
		return searchURL;
	}

	public void setSearchURL(String searchURL) {
		this.searchURL = searchURL;
	}

	/**
	 * This stays false until set. When a query fails, the error code tells why.
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
}
