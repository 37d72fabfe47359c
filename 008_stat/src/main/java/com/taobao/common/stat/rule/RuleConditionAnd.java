/*
 * Condition that holds only when every wrapped condition holds, stopping at the first failure;
 * with no conditions it always holds.
 */
package com.taobao.common.stat.rule;

public class RuleConditionAnd implements RuleCondition {
	private final RuleCondition[] conditions;
	
	public RuleConditionAnd(RuleCondition... conditions) {
		this.conditions = conditions;
	}

	@Override
	public boolean check(long value) {
		for (RuleCondition condition : conditions) {
			if (!condition.check(value)) {
				return false;
			}
		}
		return true;
	}
}
