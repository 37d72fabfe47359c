/*
 * Keeps a static lookup from source IP to request name, filled from a JSON config and read while
 * SPH parameters are built. initIp2ReqName inverts a request-name-to-IP-list object into this
 * lookup; getReqByIp answers single lookups and returns null for unknown IPs.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.domain.SphConstants;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 解析请求，包括源ip到请求名称的转换等
 */
public class SphRequestUtil {

    /**
     * Swapped as a whole by initIp2ReqName, never edited entry by entry.
     */
    private static Map<String, String> ipReqName = new ConcurrentHashMap<String, String>();

    /**
     * A blank or missing config section returns early and keeps the previous mapping; synchronized
     * keeps concurrent reloads from running at the same time.
     */
    public static synchronized void initIp2ReqName(JSONObject jsonSrcObject) {
        String jsonIp = SphUtil.getJsonStr(jsonSrcObject, SphConstants.JSON_IPS);
        if (StringUtils.isBlank(jsonIp)) {
            return;
        }
        JSONObject jsonObject = JSONObject.fromObject(jsonIp);
        Map<String, Class<List<String>>> clazzMap = new HashMap<String, Class<List<String>>>();
        Map<String, List<String>> resultMap = (Map) JSONObject.toBean(jsonObject, Map.class, clazzMap);

        // The new lookup is built separately and then assigned, so the current one is not modified
        // while it is being rebuilt.
        Map<String, String> newIpReqName = new ConcurrentHashMap<String, String>();
        for (String reqName : resultMap.keySet()) {
            List<String> ipList = resultMap.get(reqName);
            for (String ip : ipList) {
                // If one IP appears under several request names, the name visited last in map
                // order wins.
                newIpReqName.put(ip, reqName);
            }
        }
        ipReqName = newIpReqName;
    }

    public static String getReqByIp(String ip) {
        return ipReqName.get(ip);
    }
}
