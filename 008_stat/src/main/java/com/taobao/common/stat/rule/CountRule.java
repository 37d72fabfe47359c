/*
 * Sums every value passed to addValue into an atomic total and reports that total as the rule's
 * value for each period; equality and hashing also cover the current total.
 */
package com.taobao.common.stat.rule;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class CountRule extends PassiveStatRule {
	public void addValue(long value) {
		this.sum.addAndGet(value);
	}

	@Override
	public Long getValue() {
		// Never null: after a reset with no values it returns 0, so the condition is still
		// checked. Example: adding 2 and then 5 gives 7.
		return this.sum.get();
	}

	@Override
	public void resetValue() {
		this.sum.set(0);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CountRule)) {
			return false;
		}
		CountRule that = (CountRule) obj;
		return super.equals(that) && this.sum.get() == that.sum.get();
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + Long.hashCode(sum.get());
	}

	public CountRule(RuleKeys keys, RuleCondition condition,
			int interval, TimeUnit timeUnit) {
		super(keys, interval, timeUnit, condition);
	}

	public CountRule(RuleKeys keys, RuleCondition condition,
			int interval, TimeUnit timeUnit,
			int occurFreq,
			RuleAction action) {
		this(keys, condition, interval, timeUnit);
		setOccurFreq(occurFreq);
		addAction(action);
	}

	private final AtomicLong sum = new AtomicLong();
}
