/*
 * Condition that holds when a value is strictly greater than a fixed threshold; a threshold of 100
 * rejects 100 and accepts 101.
 */
package com.taobao.common.stat.rule;

public class RuleConditionAbove implements RuleCondition {
	private final long threshold;
	
	@Override
	public boolean check(long value) {
		return value > threshold;
	}
	
	public RuleConditionAbove(long threshold) {
		this.threshold = threshold;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RuleConditionAbove)) {
			return false;
		}
		return this.threshold == ((RuleConditionAbove)obj).threshold;
	}
	
	@Override
	public int hashCode() {
		// Same mixing as Long.hashCode.
		return (int)(threshold ^ (threshold >>> 32));
	}
}
