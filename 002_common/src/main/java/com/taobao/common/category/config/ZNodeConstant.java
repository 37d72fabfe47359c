/*
 * Status codes and slash-separated node paths shared by the server processes, plus the separators
 * and date patterns for node names and values. Status numbers repeat across groups: 0 means pushed
 * success, waiting for push and forest ready. So a value only has meaning within its own group.
 */
package com.taobao.common.category.config;

public class ZNodeConstant {

	/** BO推送中. **/
	public static final int BO_STATUS_PUSHING = 2;

	/** BO已推送成功 . **/
	public static final int BO_STATUS_PUSHED_SUCCESS = 0;

	/** BO推送失败 . **/
	public static final int BO_STATUS_PUSHED_FAIL = 1;

	// 源数据推送的状态.
	/** 数据已准备好,等待推送至CatServer. **/
	public static final int DATA_PUSH_WAITING_CATSERVER = 0;

	/** 数据已推送至CatServer. **/
	public static final int DATA_PUSHED_CATSERVER = 1;

	/** 森林推送就绪. */
	public static final int FOREST_PUSH_READY = 0;

	/** 森林推送成功. */
	public static final int FOREST_PUSH_SUCCESS = 1;

	/** 森林推送失败. */
	public static final int FOREST_PUSH_FAIL = 2;
	
	/** 闲置状态. **/
	public static final int FOREST_PUSH_IDLE = 3;

	/**
	 * Every other path here starts with this root, either by concatenation or as a literal.
	 */
	public static final String ZNODE_PREFIX_ROOT = "/catserver";

	public static final String ZNODE_PREFIX_SERVER = "/catserver/server";

	public static final String ZNODE_PREFIX_CLIENT = "/catserver/client";

	/**
	 * Resolves to '/catserver/server/admin'. It is built from ZNODE_PREFIX_SERVER, so renaming
	 * that prefix moves this node too. The literal paths do not follow ZNODE_PREFIX_ROOT.
	 */
	public static final String ZNODE_ADMINSERVER = ZNODE_PREFIX_SERVER
			+ "/admin";

	/**
	 * Resolves to '/catserver/server/serverlist'.
	 */
	public static final String ZNODE_CATSERVER_LIST = ZNODE_PREFIX_SERVER
			+ "/serverlist";

	public static final String ZNODE_PREFIX_PUSHLOG = "/catserver/pushresult";

	//****************森林数据中的ZNODE信息 Start**********************************************//
	/**森林服务器列表. */
	public static final String ZNODE_PREFIX_FOREST_SERVERLIST = ZNODE_PREFIX_ROOT + "/forest/server/serverlist";

	/**森林主服务器. */
	public static final String ZNODE_PREFIX_FOREST_MASTER = ZNODE_PREFIX_ROOT + "/forest/server/master";

	/**森林客户端列表. */
	public static final String ZNODE_PREFIX_FOREST_CLINETLIST = ZNODE_PREFIX_ROOT + "/forest/server/clientlist";

	/**森林服务器类型信息.*/
	public static final String ZNODE_PREFIX_FOREST_FORESTTYPE = ZNODE_PREFIX_ROOT + "/forest/server/foresttype";

	/**森林推送结果.*/
	public static final String ZNODE_PREFIX_FOREST_PUSHRESULT = ZNODE_PREFIX_ROOT + "/forest/pushresult";

	/**森林App name*/
	public static final String ZNODE_PREFIX_FOREST_APPNAME = ZNODE_PREFIX_ROOT + "/forest/server/appname";
	//****************森林数据中的ZNODE信息 End**********************************************//

	public static final String SPLIT_MARK_NODEVALUE = "-";

	/**
	 * The same character that separates segments in the path constants above.
	 */
	public static final String SPLIT_MARK_NODENAME = "/";

	public static final String SPLIT_MARK_ADMINSERVER = ":";
	
	/**
	 * Formatting any moment of one day with this pattern gives the same string. The value pattern
	 * below adds hours, minutes and seconds.
	 */
	public static final String PUSH_LOG_PATH_SIMPLE_DATEFORMAT = "yyyy-MM-dd";

	public static final String PUSH_LOG_VALUE_SIMPLE_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

}
