/*
 * Shared helpers for the flow-control components. createSphParaMap turns intercepted call
 * parameters into SphParameter objects, using SphRequestUtil to map an IP to a request name when
 * asked to. countQps and clear pick a PoolUtil from the pool type and hand the pool to it.
 * getGroup and setCountQpsPeriod read config JSON and store what they find in static state, the
 * host's group list and the current QPS period, which other code reads later.
 */
package com.taobao.common.flow.util;

import com.alibaba.common.lang.StringUtil;
import com.taobao.common.flow.domain.SphCall;
import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphConvertEnum;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.pool.BasePool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 公用组件，包括生成SphParameter等
 */
public class SphUtil {
    private static Logger log = Logger.getLogger(PoolUtil.class);
	/**
	 * Written by getGroup(JSONObject) and read by SphResourceUtil.queryResource through
	 * getGroupList; it stays empty until the first config load.
	 */
	private static List<String> groupList = new ArrayList<String>();
	private static final String DEFAULT_REQUEST = "default";
	
	/**
	 * 生成新的hashMap对象，将其中可用的SPH参数列表转换成SphParameter对象列表
	 * @param paraMap AOP方法拦截时可获得的SPH参数列表
	 * @return 非空SPH参数封装成的HashMap对象
	 */
	public static Map<SphTypeEnum, SphParameter> createSphParaMap(Map<SphTypeEnum, SphCall.Paramater> paraMap){
		// Parameters whose entry, resource or request is null are skipped, so the returned map can
		// have fewer entries than the input.
		Map<SphTypeEnum, SphParameter> sphParaMap=new HashMap<SphTypeEnum, SphParameter>();
		for(SphTypeEnum enumType:paraMap.keySet()){
			SphCall.Paramater paramater=paraMap.get(enumType);
			if(paramater==null){
				continue;
			}
			Object resource=paramater.getResource();
			Object request=paramater.getRequest();			
			if(resource==null||request==null){
				continue;
			}	
			
			//参数ip转换request
			Object newRequest = request;
			SphConvertEnum convertEnum = paramater.getConvertEnum();
			// With conversion, the request string is looked up as an IP. On a miss,
			// CONVERT_AND_ROLLBACK keeps the original request and CONVERT falls back to "default".
			if(convertEnum == SphConvertEnum.CONVERT || convertEnum == SphConvertEnum.CONVERT_AND_ROLLBACK) {
				newRequest = SphRequestUtil.getReqByIp(request.toString());
				if(newRequest == null) {//未匹配到请求名称时回退为原请求或缺省请求
					if(convertEnum == SphConvertEnum.CONVERT_AND_ROLLBACK)
						newRequest = request;
					else
						newRequest = DEFAULT_REQUEST;
				}
			}

			// The request keeps both the possibly converted name and the original string; for
			// example, an IP mapped to the name "order" gives a request named "order" that still
			// carries the IP.
			SphParameter sphPara=new SphParameter(new SphRequest(newRequest, request.toString()), 
					new SphResource(resource), enumType);
			sphParaMap.put(enumType, sphPara);
		}
		return sphParaMap;
	}
	
	/**
	 * 清除流量门限池中qps池中的qps计数
	 * @param pool
	 */
	public static void countQps(BasePool pool) {
		if(pool == null) {
			return;
		}
		// A fresh helper is created on every call, and a type with no helper makes this a no-op.
		PoolUtil poolUtil = getPoolUtil(pool.getTypeEnum());
		if(poolUtil == null)
			return;
		poolUtil.countQps(pool);
	}
	
	/**
	 * 清除流量门限池中的并发数
	 * @param pool
	 */
	public static void clear(BasePool pool) {
		if(pool == null) {
			return;
		}
		PoolUtil poolUtil = getPoolUtil(pool.getTypeEnum());
		if(poolUtil == null)
			return;
		poolUtil.clear(pool);
	}
	
	/**
	 * Five flow and QPS types share FlowPoolUtil, three blacklist types share BlackPoolUtil and
	 * two whitelist types share WhitePoolUtil.
	 */
	public static PoolUtil getPoolUtil(SphTypeEnum sphEnum) {
		PoolUtil poolUtil = null; 
		switch(sphEnum) {
			case APP_FLOW:
			case DEPENDY_FLOW:
			case INTERFACE_FLOW:
			case QPS_APP:
			case QPS_INTERFACE:
				poolUtil = new FlowPoolUtil();
				break;
			case APP_BLACK:
			case INTERFACE_BLACK:
			case DIY_BLACK:
				poolUtil = new BlackPoolUtil();
				break;
			case INTERFACE_WHITE:
			case DIY_WHITE:
				poolUtil = new WhitePoolUtil();
				break;
			// Any other type logs an error and returns null, which countQps and clear treat as
			// nothing to do.
			default:
				log.error(String.format("no poolUtil type matched~"));
		}
		return poolUtil;
	}
	
	/**
	 * The JSON maps each group name to a list of IPs; the result holds only the groups whose list
	 * contains this host's address, and is empty for blank input.
	 */
	public static List<String> getGroup(String jsonGroup) {
		List<String> localGroup = new ArrayList<String>();
		if(StringUtils.isBlank(jsonGroup)) {
			return localGroup;
		}
		JSONObject jsonObject = JSONObject.fromObject(jsonGroup);
	    Map<String, Class<List<String>>> clazzMap = new HashMap<String, Class<List<String>>>();
	    Map<String,List<String>> resultMap = (Map) JSONObject.toBean(jsonObject, Map.class, clazzMap);
	    
	    // If the host address can't be resolved this is null, and no group list will contain it.
	    String localIp = getLocalIp();
	    for(String group : resultMap.keySet()) {
	    	List<String> ipList = resultMap.get(group);
	    	if(ipList.contains(localIp))
	    		localGroup.add(group);
	    }
		return localGroup;
	}
	
	private static String getLocalIp() {
        try {
            InetAddress inet = InetAddress.getLocalHost();
            return inet.getHostAddress();
        } catch (UnknownHostException e) {
            log.error("get local ip error", e);
        }
        return null;
    }
	
	/**
	 * Returns null both for a missing key and for a value whose text is blank.
	 */
	public static String getJsonStr(JSONObject jsonObject, String jsonKey) {
		Object jsonObj = jsonObject.get(jsonKey);
		if(jsonObj == null)
			return null;
		String jsonStr = jsonObj.toString();
		if(StringUtils.isBlank(jsonStr))
			return null;
		return jsonStr;
	}
	
	public static List<String> getGroup(JSONObject jsonObject) {
		String jsonGroupStr = getJsonStr(jsonObject, SphConstants.JSON_GROUP);
		// Besides returning the groups, this replaces the static list that resource creation
		// checks, so it must run before resources are built.
		groupList = getGroup(jsonGroupStr);
		return groupList;
	}

	public static List<String> getGroupList() {
		return groupList;
	}

	/**
	 * Writes the result into the shared constant QPS_PERIOD_CURRENT.
	 */
	public static void setCountQpsPeriod(JSONObject jsonObject) {
		String jsonQpsStr = getJsonStr(jsonObject, SphConstants.QPS_PERIOD);
		if(StringUtil.isEmpty(jsonQpsStr)) {
			SphConstants.QPS_PERIOD_CURRENT = SphConstants.QPS_PERIOD_DEFAULT;
		}
		try {
			// A missing value reaches here as null, and parseInt then throws, so both missing and
			// non-numeric values end up at the default.
			SphConstants.QPS_PERIOD_CURRENT = Integer.parseInt(jsonQpsStr);
		} catch(Exception e) {
			SphConstants.QPS_PERIOD_CURRENT = SphConstants.QPS_PERIOD_DEFAULT;
		}
	}
}
