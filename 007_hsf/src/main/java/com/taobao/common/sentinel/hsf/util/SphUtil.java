/*
 * Shared helpers for the rule engine. They build one SphParameter per SphTypeEnum for a method and
 * request, pick the pool util for a pool type, and apply settings read from a JSON config object.
 * getGroup(JSONObject) parses a map from group name to IP list, keeps the groups whose list holds
 * this host's address, and stores them in the static groupList that getGroupList and
 * SphResourceUtil.queryResource read later. setCountQpsPeriod and setCloseDetailLog write directly
 * into static fields of SphConstants, so each config call replaces the earlier values instead of
 * merging with them.
 */
package com.taobao.common.sentinel.hsf.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.pool.BasePool;
import org.apache.commons.lang.StringUtils;
import com.taobao.common.sentinel.hsf.util.pool.BlackPoolUtil;
import com.taobao.common.sentinel.hsf.util.pool.FlowPoolUtil;
import com.taobao.common.sentinel.hsf.util.pool.PoolUtil;
import com.taobao.common.sentinel.hsf.util.pool.WhitePoolUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SphUtil {
	private  static Logger log = Logger.getLogger(PoolUtil.class);
	/**
	 * Starts empty, so until a config is applied only rules that name no groups pass the group
	 * check.
	 */
	private static List<String> groupList = new ArrayList<String>();
    
	/**
	 * The map gets one entry per SphTypeEnum value, and every entry shares the same SphResource
	 * and SphRequest instances.
	 */
	public static Map<SphTypeEnum, SphParameter> createSphParaMap(Method method,
			String request) {
		Map<SphTypeEnum, SphParameter> sphParaMap = new HashMap<SphTypeEnum, SphParameter>();
		SphResource sphResource = new SphResource(method);
		SphRequest sphRequest = new SphRequest(request);
		for(SphTypeEnum sphType:SphTypeEnum.values()){//创建所有的类型
			SphParameter sphPara = new SphParameter(sphRequest,sphResource,sphType);
			sphParaMap.put(sphType, sphPara);
		}
		return sphParaMap;
	}


	/**
	 * Counts the QPS of the given pool with the pool util matching its type.
	 * @param pool
	 */
	public static void countQps(BasePool pool
			){
		if(pool ==null){
			return ;
		}
		// If the type has no matching util, getPoolUtil logs an error and nothing is counted.
		PoolUtil poolUtil = getPoolUtil(pool.getTypeEnum());
		if(poolUtil == null){
			return ;
		}
        poolUtil.countQps(pool);
	}
	
	/**
	 * Returns a new util instance on each call. All four flow-control types map to FlowPoolUtil,
	 * and a null argument makes the switch throw NullPointerException.
	 */
	public static PoolUtil getPoolUtil(SphTypeEnum sphEnum){
		PoolUtil poolUtil = null;
		switch(sphEnum){
		case APP_FLOW_CONTROL_THREAD:
		case APP_FLOW_CONTROL_QPS:
		case FLOW_CONTROL_THREAD:
		case FLOW_CONTROL_QPS:
			poolUtil = new FlowPoolUtil();
			break;
		case BLACK_LIST:
			poolUtil = new BlackPoolUtil();
			break;
		case WHITE_LIST:
			poolUtil = new WhitePoolUtil();
			break;
		default:
			log.error(String.format("no poolUtil type matched~"));
			break;
		
		}
		return poolUtil;
	}
	
	public static List<String> getGroup(String jsonGroup){
		List<String> localGroup = new ArrayList<String>();
		if(StringUtils.isBlank(jsonGroup)){
			return localGroup;
		}
		@SuppressWarnings("unchecked")
		Map<String,List<String>> resultMap = (Map<String,List<String>>)JSONObject.parseObject(jsonGroup,Map.class);
	    // If the local address cannot be resolved this is null, and normally no group's list
	    // contains null, so the result is empty.
	    String localIp =getLocalIp();
	    for(String group  : resultMap.keySet()){
	    	List<String> ipList  = resultMap.get(group);

	    	// The match is exact string equality with the textual form from getHostAddress.
	    	if(ipList.contains(localIp)){
	    		localGroup.add(group);
	    	}
	    }
		return localGroup;
	
	}

	private static String getLocalIp() {
		try {
			InetAddress inet = InetAddress.getLocalHost();
			return inet.getHostAddress();
		} catch (UnknownHostException e) {
			log.error("get local ip error", e);
			return null;
		}
	}

	/**
	 * Returns null both for a missing key and for a value whose text is blank, so callers handle
	 * the two cases the same way.
	 */
	public static String getJsonStr(JSONObject jsonObject,String jsonKey){
		Object jsonObj = jsonObject.get(jsonKey);
		if(jsonObj == null){
			return  null;
		}
		String jsonStr = jsonObj.toString();
		if(StringUtils.isBlank(jsonStr)){
			return null;
		}
		return jsonStr;
	}
	
	public static List<String> getGroup(JSONObject jsonObject){
		//group
		String jsonGroupStr = getJsonStr(jsonObject, SphConstants.JSON_GROUP);
		// Replaces the shared list instead of adding to it, so groups from an earlier config are
		// dropped.
		groupList= getGroup(jsonGroupStr);
		return groupList;
	}
	public static List<String> getGroupList(){
		return groupList;
	}

	public static void setCountQpsPeriod(JSONObject jsonObject) {
		//periods
		String jsonQpsStr = getJsonStr(jsonObject, SphConstants.QPS_PERIOD);
		if(StringUtils.isEmpty(jsonQpsStr)){
			return ;
		}
		try{
			int qpsPeriod = Integer.parseInt(jsonQpsStr);
			// Values below 1 are raised to 1, so "0" or "-5" gives a period of 1. Text that is not
			// a number ends in the empty catch and leaves the current period unchanged.
			qpsPeriod = (qpsPeriod < 1)? 1:qpsPeriod;
			SphConstants.QPS_PERIOD_CURRENT = qpsPeriod;
		}catch (Exception e){
		
		}
	}
	
	/**
	 * 是否输出详细的Method级别的日志.
	 * @param jsonObject
	 */
	public static void setCloseDetailLog(JSONObject jsonObject) {
		// Boolean.parseBoolean returns true only for "true", ignoring case. A missing key or any
		// other text leaves the flag false.
		String jsonCloseDetailLogStr = getJsonStr(jsonObject, SphConstants.JSON_CLOSE_DETAIL_LOG);
		if(StringUtils.isEmpty(jsonCloseDetailLogStr)){
		    SphConstants.IS_CLOSE_DETAIL_LOG = false;
		}
		try{
			SphConstants.IS_CLOSE_DETAIL_LOG = Boolean.parseBoolean(jsonCloseDetailLogStr);
		}catch (Exception e){
			SphConstants.IS_CLOSE_DETAIL_LOG = false;
		}
	}
}
