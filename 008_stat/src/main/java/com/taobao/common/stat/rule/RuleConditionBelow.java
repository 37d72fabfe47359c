/*
 * Condition that holds when a value is strictly less than a fixed threshold; a threshold of 10
 * rejects 10 and accepts 9.
 */
package com.taobao.common.stat.rule;

public class RuleConditionBelow implements RuleCondition {
	private final long threshold;
	
	@Override
	public boolean check(long value) {
		return value < threshold;
	}
	
	public RuleConditionBelow(long threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RuleConditionBelow)) {
			return false;
		}
		return this.threshold == ((RuleConditionBelow)obj).threshold;
	}
	
	@Override
	public int hashCode() {
		// Same mixing as Long.hashCode, folding the high 32 bits into the low.
		return (int)(threshold ^ (threshold >>> 32));
	}
}
