/*
 * Shared constants for the push server and its clients. They cover the two frame type markers the
 * codec writes and checks, push pattern and status codes, cache file suffixes, ports and timeouts.
 * Only BOSTORE_DOBEANLIST_SET and CLIENT_VERSION_CURRENT can change: the set is filled once in the
 * static block, and the version is a non-final static that any code may reassign.
 */
package com.taobao.common.category.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static, so the class is used only through its name. The static block runs once
 * at class initialization, before any code can read the set.
 */
public class CatServerConstant {
	
	/** BOList with dedicated Doxx.java**/ 
	public static final Set<String> BOSTORE_DOBEANLIST_SET = new HashSet<String>();

	/** Client Version, default 1 */
	public static int CLIENT_VERSION_CURRENT = 1;
	
	static {
		// The set is a HashSet, so lookups are by exact, case-sensitive name and iteration order
		// does not follow the order of these calls.
		BOSTORE_DOBEANLIST_SET.add("area");
		BOSTORE_DOBEANLIST_SET.add("auctionCategoryPriceLimit");
		BOSTORE_DOBEANLIST_SET.add("auctionCustomPriceLimit");
		BOSTORE_DOBEANLIST_SET.add("auctionKeywords");
		BOSTORE_DOBEANLIST_SET.add("auctionKeywordsGroup");
		BOSTORE_DOBEANLIST_SET.add("auctionPriceLimit");
		BOSTORE_DOBEANLIST_SET.add("auctionPriceSet");
		BOSTORE_DOBEANLIST_SET.add("baseConfig");
		BOSTORE_DOBEANLIST_SET.add("catAjustProperties");
		BOSTORE_DOBEANLIST_SET.add("cmCatTag");
		BOSTORE_DOBEANLIST_SET.add("cmsResource");
		BOSTORE_DOBEANLIST_SET.add("cmsUser");
		BOSTORE_DOBEANLIST_SET.add("ecard");
		BOSTORE_DOBEANLIST_SET.add("grant");
		// The first add of this name; the same name is added again further down.
		BOSTORE_DOBEANLIST_SET.add("maket");
		BOSTORE_DOBEANLIST_SET.add("propertyValueRelation");
		BOSTORE_DOBEANLIST_SET.add("regInfo");
		// Adding 'maket' again leaves the set unchanged, because HashSet.add ignores an element
		// already present. The block makes 21 calls and leaves 20 names.
		BOSTORE_DOBEANLIST_SET.add("maket");
		BOSTORE_DOBEANLIST_SET.add("storeCategoriesExtra");
		BOSTORE_DOBEANLIST_SET.add("storeCategory");
		BOSTORE_DOBEANLIST_SET.add("tagAssemble");
	}

	/** 用以验证数据是否是PushData的标志位. */
	public static final int IS_PUSHDATA = 1;

	/** 用以验证数据是否是字符串信息的标志位. */
	public static final int IS_STRING_INFO = 2;
	
	/** Client:原数据清除重推 **/
	public static final int BO_PUSH_FULL = 0;

	/** Client:原数据增量增加 **/
	public static final int BO_PUSH_INCREASE = 1;
	
	/** Client:原数据重推，但考虑定制应用，不进行整体清 **/
	public static final int BO_PUSH_INCREASE_CUSTOMIZE = 2;
	
	/** 整体版本号的预置键值. **/
	public static final String BO_VERSION_OVERALL_KEY = "__BO_VERSION_OVERALL__";
	
	/** 定时任务线程池的大小. **/
	public static final int SCHEDULED_RELOAD_DATA_POOLSIZE = 100;
	
	/** 定时任务的线程池大小 **/
	public static final int SHEDULED_THREAD_POOLSIZE = 100;
	
	/** Pattern为全量的时间. **/
	public static final long SCHEDULED_HOUR_RELOAD_DATA_FULL = 2;

	/** 增量的时间. **/
	public static final long SCHEDULED_HOUR_RELOAD_DATA_ALLINCREASE = 4 * 60 * 60;
	
	/** status为已评估的 **/
	public static final int BO_STATUS_ASSESSED = 0;
	
	/** status为正在评估的 **/
	public static final int BO_STATUS_ASSESSING = 1;

	/** status为删除的 **/
	public static final int BO_STATUS_DELETE = -1;

	/** 增量推送 允许推数据 **/
	public static final int BO_INCREAMENTAL_ALLOW = 0;
	
	/** 增量推送 不允许推数据 **/
	public static final int BO_INCREAMENTAL_ALLOW_NOT = 1;
	
	/** Version的时间格式. **/
	public static final String VERION_SIMPLE_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/** IndexValues字段中的间隔符值. **/
	public static final String SPLIT_INDEXVALUES = "|";
	
	/** 缓存文件保存Date的文件后缀（用以管理缓存文件） **/
	public static final String CACHEFILE_DATE_SUFFIX = ".csdat_v02";
	
	/** 缓存DoBean文件保存Date的文件后缀（用以管理缓存文件） **/
	public static final String CACHEFILE_DATE_DOBEAN_SUFFIX = ".csdodat_v02";

	/**
	 * None of the three cache-file suffixes ends with another one. An endsWith test on one suffix
	 * therefore never matches files that carry the other two.
	 */
	public static final String CACHEFILE_DATE_DOBEAN_CLIENT_SUFFIX = ".csdodat_client_v02";

	/** 缓存Client Version文件名 **/
	public static final String CACHEFILE_VERSION_FILENAME = "version.txt";

	/** 缓存Client DoBean java文件夹 **/
	public static final String CACHEFOLDER_DOBEAN_JAVAFILES = "doBeanJavaFiles";
	
	/** 没有AppName的应用名称 **/
	public static final String APPNAME_NOAPP = "NoAppName";

	/** 缓存文件的Version信息分隔符 **/
	public static final String CACHEFILE_VERSION_SPLIT = "---";
	
	/** 缺省聚簇类型. */
	public static final String DEFAULT_CATSERVER_CLUSTER_TYPE = "catserver";
	
	/** Info类型：普通 */
	public static final int INFO_TYPE_NORMAL = -1;
	
	/** Info类型：全量 */
	public static final int INFO_TYPE_ALL = 1;

	/** 空值 */
	public static final String EMPTY_VALUE = "";

	/** Admin Server的命令通信端口. **/
	public static final int ADMINSERVER_MINA_PORT = 9123;

	/** Cat Server的命令通信端口. **/
	public static final int CATSERVER_MINA_PORT = 4002;
	
	/** 获取Cat Server 配置信息的DataId. **/
	public static final String CATSERVER_CONFIG_DATAID = "com.taobao.millau.config";
	
	/** 获取Cat Server 配置信息的GroupName. **/
	public static final String CATSERVER_CONFIG_GROUP_NAME = "CatServerClient";
	
	/** 连接Admin时的连接时间（秒）. **/
	public static final int CATSERVER_CONNECT_TIMEOUT = 10;

	/** 当CatServer取不到Admin IP时，一段时间后再重新连接AdminServer的时间间隔. **/
	public static final Long RECONN_TO_AS_TIME = 10000L;
	
	/** Client Default RPC Time Out Time.*/
	public static final int CLIENT_TIMEOUT_DEFAULT = 10000;
	
	/** Client Default Reconnect Interval Time For mina.*/
	public static final int CLIENT_RECONNECT_INTERVAL_DEFAULT = 10000;

}
