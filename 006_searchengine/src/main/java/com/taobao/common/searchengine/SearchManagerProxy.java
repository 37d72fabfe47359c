/*
 * Forwards every SearchManager call, including the URL and source-control setters, to a wrapped
 * SearchManager, so the target can be swapped through setSearchManager without callers changing
 * the object they hold.
 */
package com.taobao.common.searchengine;

public class SearchManagerProxy implements SearchManager {

	private SearchManager searchManager;

	public String getSearchUrl() {
		return searchManager.getSearchUrl();
	}

	public SearchManager getSearchManager() {
		return searchManager;
	}

	/**
	 * Must be called before any other method; until then every delegating call throws
	 * NullPointerException.
	 */
	public void setSearchManager(SearchManager searchManager) {
		this.searchManager = searchManager;
	}

	public SearchResult queryList(SearchCondition sc) {
		return searchManager.queryList(sc);
	}

	public SearchResult queryMap(String keyFiled, SearchCondition sc) {
		return searchManager.queryMap(keyFiled, sc);
	}

	public void setSearchUrl(String url) {
		searchManager.setSearchUrl(url);
	}

	public void setSourceControl(String sourceControl) {
		searchManager.setSourceControl(sourceControl);
	}

	public String getSourceControl() {
		return searchManager.getSourceControl();
	}

	public SearchEngine getSearchEngine() {
		return searchManager.getSearchEngine();
	}

}
