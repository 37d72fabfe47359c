/*
 * Declares adding, replacing, single-field updating and deleting documents by id, each with a
 * routing hash id, returning success.
 */
package com.taobao.common.searchengine.feed2;

public interface FeedManager {
	public boolean updateDocument(String id, Object obj, String hashId);

	public boolean addDocument(String id, Object obj, String hashId);

	public boolean updateFieldValue(String id, String fieldName, String fieldValue,
			String hashId);

	public boolean deleteDocument(String id, String hashId);
}
