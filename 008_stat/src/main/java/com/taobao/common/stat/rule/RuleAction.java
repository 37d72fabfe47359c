/*
 * Callback invoked with a RuleStat; any exception it throws passes to the caller.
 */
package com.taobao.common.stat.rule;

public interface RuleAction {
	public void invoke(RuleStat stat) throws Exception;
}
