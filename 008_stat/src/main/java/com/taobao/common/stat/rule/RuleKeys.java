/*
 * Gives rules their own key type by forwarding each constructor unchanged to Keys, with four,
 * three or two name parts.
 */
package com.taobao.common.stat.rule;

import com.taobao.common.stat.Keys;

public class RuleKeys extends Keys {
	public RuleKeys(String dataId, String pageName, String statName, String statParam) {
		super(dataId, pageName, statName, statParam);
	}
	
	public RuleKeys(String dataId, String pageName, String statName) {
		super(dataId, pageName, statName);
	}
	
	public RuleKeys(String dataId, String pageName) {
		super(dataId, pageName);
	}
}
