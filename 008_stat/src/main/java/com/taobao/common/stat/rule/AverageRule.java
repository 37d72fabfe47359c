/*
 * Keeps a running sum and count of submitted values and reports their integer mean as the rule's
 * value. Both live in one immutable pair behind an atomic reference, so concurrent adds and the
 * periodic read and reset never mix a sum and count from different updates.
 */
package com.taobao.common.stat.rule;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AverageRule extends PassiveStatRule {
	private static class SumCountPair {
		public final long sum;
		public final int count;

		public SumCountPair(long sum, int count) {
			this.sum = sum;
			this.count = count;
		}
	}

	public void addValue(long value) {
		// A failed compareAndSet means another thread swapped the pair first, so the loop rebuilds
		// the new pair from the newer one.
		while (true) {
			SumCountPair old = atomicAverage.get();
			SumCountPair new_ = new SumCountPair(old.sum + value, old.count + 1);
			if(atomicAverage.compareAndSet(old, new_)) {
				return;
			}
		}
	}

	@Override
	public Long getValue() {
		SumCountPair average = atomicAverage.get();
		// Null when nothing arrived, so the condition is skipped; otherwise the mean truncates
		// toward zero, e.g. sum 10 and count 4 give 2.
		if (average.count == 0) {
			return null;
		}
		return average.sum / average.count;
	}

	@Override
	public void resetValue() {
		atomicAverage.set(new SumCountPair(0, 0));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AverageRule)) {
			return false;
		}
		AverageRule that = (AverageRule) obj;
		SumCountPair thisPair = this.atomicAverage.get();
		SumCountPair thatPair = that.atomicAverage.get();
		return super.equals(that) && thisPair.count == thatPair.count && thisPair.sum == thatPair.sum;
	}

	@Override
	public int hashCode() {
		SumCountPair pair = this.atomicAverage.get();
		return (super.hashCode() * 31 + Long.hashCode(pair.sum)) * 31 + pair.count;
	}

	public AverageRule(RuleKeys keys, RuleCondition condition,
			int interval, TimeUnit timeUnit) {
		super(keys, interval, timeUnit, condition);
	}

	public AverageRule(RuleKeys keys, RuleCondition condition,
			int interval, TimeUnit timeUnit,
			int occurFreq,
			RuleAction action) {
		this(keys, condition, interval, timeUnit);
		setOccurFreq(occurFreq);
		addAction(action);
	}

	private final AtomicReference<SumCountPair> atomicAverage = new AtomicReference<SumCountPair>(new SumCountPair(0, 0));
}
