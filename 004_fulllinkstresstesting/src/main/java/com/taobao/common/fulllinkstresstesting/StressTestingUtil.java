/*
 * Classifies the current request as stress-test, shadow or isolation traffic from EagleEye user
 * data "t" or "geli". It checks that the ids a request touches match that kind of traffic, judging
 * ids to be test ids by fixed lower bounds. Each isIllegal check logs the trace and rpc ids and
 * returns true when the flow kind and the id kind disagree. It also builds stress-environment
 * names and combines the traffic kind with DayStressSwitch and RationControl.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.eagleeye.EagleEye;

import java.util.Arrays;

/**
 * 压测辅助工具类
 */
public class StressTestingUtil {

    /**
     * Each test range is everything at or above its bound, and the ranges are separate. A value of
     * 2000000000 is a test shop id but a normal item id.
     */
    private static final long TEST_USER_ID_BEGIN = 9223370000000000000L;

    private static final long TEST_ITEM_ID_BEGIN = 900000000000000000L;
    
    private static final int TEST_SHOP_ID_BEGIN = 1536000000;

    public static boolean isTestUser(long userId) {
        return userId >= TEST_USER_ID_BEGIN;
    }

    public static boolean isTestItem(long itemId) {
        return itemId >= TEST_ITEM_ID_BEGIN;
    }
    
    public static boolean isTestShop(long shopId) {
        return shopId >= TEST_SHOP_ID_BEGIN;
    }

    /**
     * 是否是压测流量(t=1)
     *
     * @return
     */
    public static boolean isTestFlow() {
		// Only "t" equal to "1" counts. Shadow traffic ("2") is not stress flow for the isIllegal
		// checks or the drop ratio.
		return "1".equals(EagleEye.getUserData("t"));
	}
	
    /**
     * 是否是压测或者影子流量
     * @return
     */
    public static boolean isTestFlowAll() {
		return "1".equals(EagleEye.getUserData("t")) 
				|| "2".equals(EagleEye.getUserData("t"));
	}
    
    /**
     * Legal only when flow, user and item agree, all test or all normal. Stress flow with a normal
     * user, or a normal request with a test item, is logged and reported illegal.
     */
    public static boolean isIllegalViaUserIdItemId(long userId, long itemId) {
        boolean isTestFlow = isTestFlow();
        if (!isTestFlow && !isTestUser(userId) && !isTestItem(itemId)) {
            return false;
        }
        if (isTestFlow && isTestUser(userId) && isTestItem(itemId)) {
            return false;
        }
        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                EagleEye.getRpcId() + ", illegal flow, userId=" + userId + ", itemId=" + itemId);
        return true;
    }

    /**
     * A null array is illegal. Stress flow with a test user needs every item to be a test item. If
     * exactly one of flow and user is a test, the result is illegal whatever the items are. A
     * normal request with a normal user is illegal if any item is a test item. An empty array
     * passes in both agreeing cases.
     */
    public static boolean isIllegalViaUserIdItemId(long userId, long[] itemIds) {
        if (itemIds == null) {
            EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                    EagleEye.getRpcId() + ", illegal flow, userId=" + userId + ", itemIds=null");
            return true;
        }
        boolean isTestFlow = isTestFlow();
        if (isTestFlow || isTestUser(userId)) {
            if (isTestFlow && isTestUser(userId)) {
                for (long itemId : itemIds) {
                    if (!isTestItem(itemId)) {
                        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() +
                                ", " + EagleEye.getRpcId() + ", illegal flow, userId=" + userId + ", itemIds="
                                + Arrays.toString(itemIds));
                        return true;
                    }
                }
                return false;
            } else {
                EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                        EagleEye.getRpcId() + ", illegal flow, userId=" + userId + ", itemIds=" + Arrays.toString(itemIds));
                return true;
            }
        } else {
            for (long itemId : itemIds) {
                if (isTestItem(itemId)) {
                    EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() +
                            ", " + EagleEye.getRpcId() + ", illegal flow, userId=" + userId + ", itemIds="
                            + Arrays.toString(itemIds));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same agreement rule as the single-item check, applied to the user only.
     */
    public static boolean isIllegalViaUserId(long userId) {
        boolean isTestFlow = isTestFlow();
        if (!isTestFlow && !isTestUser(userId)) {
            return false;
        }
        if (isTestFlow && isTestUser(userId)) {
            return false;
        }
        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                EagleEye.getRpcId() + ", illegal flow, userId=" + userId);
        return true;
    }

    /**
     * Same rule as isIllegalViaUserId, logged with a TDDL tag and the id named buyerId.
     */
    public static boolean isTDDLIllegalFlow(long buyerId) {
        boolean isTestFlow = isTestFlow();
        if (!isTestFlow && !isTestUser(buyerId)) {
            return false;
        }
        if (isTestFlow && isTestUser(buyerId)) {
            return false;
        }
        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                EagleEye.getRpcId() + ", TDDL illegal flow, buyerId=" + buyerId);
        return true;
    }

    public static boolean isIllegalViaItemId(long itemId) {
        boolean isTestFlow = isTestFlow();
        if (!isTestFlow && !isTestItem(itemId)) {
            return false;
        }
        if (isTestFlow && isTestItem(itemId)) {
            return false;
        }
        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                EagleEye.getRpcId() + ", illegal flow, itemId=" + itemId);
        return true;
    }
    
    public static boolean isIllegalViaShopId(long shopId) {
        boolean isTestFlow = isTestFlow();
        if (!isTestFlow && !isTestShop(shopId)) {
            return false;
        }
        if (isTestFlow && isTestShop(shopId)) {
            return false;
        }
        EagleEye.selfLog("[StressTest] " + EagleEye.getTraceId() + ", " +
                EagleEye.getRpcId() + ", illegal flow, shopId=" + shopId);
        return true;
    }
	
	//---------------------------------------- 影子表测试 ----------------------------------------//
	/**
     * 是否使用测试环境(压测或影子流量且开关打开时使用，否则走真实)
     *
     * @return
     */
    public static boolean isUseTestGroup() {
        // Unlike isTestFlowAll, this also needs the daily switch to equal 1. Any other switch
        // value, including the 0 it falls back to, sends both traffic kinds to the real group.
        boolean notReal = "1".equals(EagleEye.getUserData("t"))
                || "2".equals(EagleEye.getUserData("t"));
        boolean switchOn = DayStressSwitch.SWITCH_VALUE == 1;
        return notReal && switchOn;
    }
	
	/**
	 * 是否是隔离流量
	 * 
	 * @return
	 */
	public static boolean isIsolationFlow() {
		return "1".equals(EagleEye.getUserData("geli"));
	}
	
	/**
	 * 获取压测环境的 vipserver key，后缀加上 _yace
	 * @param originVipserverKey 线上环境的 vipserver key
	 * @return 影子环境的 vipserver key
	 */
	public static String getStressVipserverKey(final String originVipserverKey) {
		return originVipserverKey + "_yace";
	}
	
	/**
	 * 获取隔离环境域名
	 * 如:
	 * a.host.example => a-yace.host.example
	 * @param originDomain 原始域名
	 * @return 隔离环境域名
	 */
	public static String getIsolationDomain(final String originDomain){
        // Only the first label, up to the first '.', gets the suffix. A null or dot-free name is
        // returned unchanged, and a first label that already contains "-yace" is left alone, so
        // repeated calls do not stack suffixes.
        int pos = -1;
        if (originDomain == null || ((pos = originDomain.indexOf(".")) <= -1)) {
        	return originDomain;
        }
        String firPart = originDomain.substring(0, pos);
        if (firPart.contains("-yace")) {
        	return originDomain;
        }
		String isolationDomain = firPart + "-yace" + originDomain.substring(pos);
		return isolationDomain;
	}
	
	/**
	 * 是否压测漏单
	 * 
	 * @param key 漏单key
	 * @return true漏单
	 */
	public static boolean isTestFlowMissRatio(String key) {
		// Shadow and normal traffic never drop; only stress flow consults the ratio for the key.
		if (!isTestFlow()) {
			return false;
		}
		return RationControl.missRation(key);
	}

    public static String getShadowTbapiUrl() {
        return ShadowTbapi.URL_VALUE;
    }

}
