package com.taobao.common.searchengine.feed;

/**
 * 小包相关操作的接口 
 */
public interface FeedManager {
	/**
	 * 更新文档 
	 * @param tableName 表名 
	 * @param obj 将被更新的对象 
	 * @param id ID字段 
	 * @return 
	 */
	public boolean updateDocument(final String tableName, final Object obj, final String id);
	
	/**
	 * 添加文档 
	 * @param tableName 表名 
	 * @param obj 将被添加的对象 
	 * @param id ID字段 
	 * @return 
	 */
	public boolean addDocument(final String tableName, final Object obj, final String id);

	/**
	 * 更新单个字段 
	 * @param tableName 表名 
	 * @param oid ID字段 
	 * @param fieldName 字段名称 
	 * @param fieldValue 字段值 
	 * @return 
	 */
	public boolean updateFieldValue(final String tableName, final String oid,
			final String fieldName, final String fieldValue);

	/**
	 * 删除文档 
	 * @param tableName 表名 
	 * @param id 文档ID 
	 * @return 
	 */
	public boolean deleteDocument(final String tableName, final String id);
}
