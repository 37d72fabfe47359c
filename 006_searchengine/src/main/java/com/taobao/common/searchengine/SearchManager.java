package com.taobao.common.searchengine;

/**
 *
 *搜索管理器接口
 *
 */
public interface SearchManager{

	/**
	 * 直接用SearchCondition从list结果查询
	 * 
	 * @param condition
	 *            查询条件
	 * @return 返回结果
	 */
	public SearchResult queryList(SearchCondition condition);

	/**
	 * 直接用SearchCondition从Map结果查询
	 * 
	 * @param condition
	 *            查询条件
	 * @param keyField
	 *            查询bean的属性名(不是quicksearch里定义的)作key
	 * @return 返回结果
	 */
	public SearchResult queryMap(String keyField, SearchCondition condition);
	
	/**
	 * 设置quicksearch的地址
	 * 
	 * @param searchUrl
	 */
	public void setSearchUrl(String searchUrl);
	
	/**
	 * 返回quicksearch的地址
	 * 
	 * @return 
	 */
	public String getSearchUrl();
	
	/**
	 * 设置来源控制
	 * 
	 * @param sourceControl
	 */
	public void setSourceControl(String sourceControl);
	
	/**
	 * 返回来源控制
	 * 
	 * @return 
	 */
	public String getSourceControl();
	
	/**
	 * 返回SearchEngine
	 * 
	 * @return
	 */
	public SearchEngine getSearchEngine();


}
