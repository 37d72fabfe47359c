/*
 * Mutable holder that pairs a rule with a value and a count, the object that RuleAction.invoke
 * receives.
 */
package com.taobao.common.stat.rule;

public class RuleStat {
	public RuleStat(Rule rule, Long value, int count) {
		this.rule = rule;
		this.value = value;
		this.count = count;
	}

	public final Rule getRule() {
		return rule;
	}

	public final void setRule(Rule rule) {
		this.rule = rule;
	}

	public final Long getValue() {
		return value;
	}

	public final void setValue(Long value) {
		this.value = value;
	}
	
	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	private Rule rule;
	/**
	 * Declared as a boxed Long, so it may hold null, unlike the primitive count.
	 */
	private Long value;
	private int count;
}
