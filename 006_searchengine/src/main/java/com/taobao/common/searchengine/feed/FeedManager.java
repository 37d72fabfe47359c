package com.taobao.common.searchengine.feed;

/**
 * 小包相关操作的接口 
 * The table is the implementation's area name; hashId picks the target server, id when it is null.
 */
public interface FeedManager {
	/**
	 * 更新文档 
	 * @param id ID字段 
	 * @param obj 将被更新的对象 
	 * @param hashId 选择服务器的键 
	 * @return 
	 */
	public boolean updateDocument(final String id, final Object obj, final String hashId);
	
	/**
	 * 添加文档 
	 * @param id ID字段 
	 * @param obj 将被添加的对象 
	 * @param hashId 选择服务器的键 
	 * @return 
	 */
	public boolean addDocument(final String id, final Object obj, final String hashId);

	/**
	 * 更新单个字段 
	 * @param oid ID字段 
	 * @param fieldName 字段名称 
	 * @param fieldValue 字段值 
	 * @param hashId 选择服务器的键 
	 * @return 
	 */
	public boolean updateFieldValue(final String oid, final String fieldName,
			final String fieldValue, final String hashId);

	/**
	 * 删除文档 
	 * @param id 文档ID 
	 * @param hashId 选择服务器的键 
	 * @return 
	 */
	public boolean deleteDocument(final String id, final String hashId);
}
