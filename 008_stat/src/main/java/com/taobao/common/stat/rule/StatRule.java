/*
 * Base for rules that run once per period: run calls periodicTask, which reads the subclass's
 * accumulated value, resets it, and, inside the monitored hours, counts consecutive periods whose
 * value meets the condition. Once that streak reaches occurFreq, every registered action receives
 * a RuleStat. Exceptions from the task end up in lastException rather than escaping run.
 */
package com.taobao.common.stat.rule;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StatRule implements Rule, Runnable {

	abstract public Long getValue();

	abstract public void resetValue();

	@Override
	abstract public boolean equals(Object obj);
	
	/**
	 * The compiler picks this overload when the argument's static type is StatRule or a subclass,
	 * so a subclass's equals(Object) can compare the shared settings before its own values.
	 */
	public boolean equals(StatRule that) {
		return (this.keys == null && that.keys == null || this.keys.equals(that.keys))
			&& (this.condition == null && that.condition == null || this.condition.equals(that.condition))
			&& this.occurFreq == that.occurFreq
			&& (this.actions == null && that.actions == null || this.actions.equals(that.actions))
			&& (this.timeZone == null && that.timeZone == null || this.timeZone.equals(that.timeZone));
	}
	
	@Override
	public int hashCode() {
		return keys.hashCode() * 31 +
			condition.hashCode() * 29 +
			occurFreq * 23 +
			actions.hashCode() * 19 +
			(timeZone == null ? 0 : timeZone.hashCode());
	}
	
	public RuleKeys getKeys() {
		return keys;
	}
	
	public void setTimeZone(MonitorTimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	public void setCondition(RuleCondition condition) {
		this.condition = condition;
	}
	
	public void setOccurFreq(int occurFreq) {
		this.occurFreq = occurFreq;
	}
	
	public boolean addAction(RuleAction action) {
		// Keeps the list free of duplicates by equals.
		if (actions.contains(action)) {
			return false;
		}
		return actions.add(action);
	}
	
	public boolean removeAction(RuleAction action) {
		return actions.remove(action);
	}
	
	public void removeAllActions() {
		actions.clear();
	}
	
	public MonitorTimeZone getTimeZone() {
		return timeZone;
	}
	
	public RuleCondition getCondition() {
		return condition;
	}
	
	public int getOccurFreq() {
		return occurFreq;
	}
	
	public Exception getLastException() {
		return lastException;
	}
	
	protected StatRule(RuleKeys keys, MonitorTimeZone timeZone, RuleCondition condition) {
		this.keys = keys;
		setTimeZone(timeZone);
		setCondition(condition);
		setOccurFreq(1);
	}
	
	protected StatRule(RuleKeys keys, RuleCondition condition) {
		this(keys, null, condition);
	}
	
	@Override
	public void run() {
		try {
			periodicTask();
		} catch (Exception e) {
			lastException = e;
		}
	}
	
	public void periodicTask() {
		Long value = null;
		try {
			value = getValue();
		} finally {
			resetValue();
		}
		Calendar cal = Calendar.getInstance();
		// A period outside the monitored hours returns without touching occurCount, so a streak
		// carries across it.
		if (timeZone != null &&
			!timeZone.getDayHour(
				cal.get(Calendar.DAY_OF_WEEK),
				cal.get(Calendar.HOUR_OF_DAY))) {
			return;
		}
		if (value == null || !condition.check(value)) {
			occurCount = 0;
			return;
		}
		// The count is not cleared after firing: with occurFreq 3, the third consecutive match
		// fires and so does each later one until a miss resets the count.
		++occurCount;
		if (occurCount < getOccurFreq()) {
			return;
		}
		invokeAction(new RuleStat(this, value, occurCount));
	}

	private void invokeAction(RuleStat stat) {
		// Iterates a copy-on-write snapshot, and a throwing action is skipped so the later ones
		// still run.
		for (RuleAction action : actions) {
			try {
				action.invoke(stat);
			} catch (Exception e) {
				continue;
			}
		}
	}
	
	private final RuleKeys keys;
	private RuleCondition condition;
	private int occurFreq;
	private final List<RuleAction> actions = new CopyOnWriteArrayList<RuleAction>();
	private MonitorTimeZone timeZone;
	
	private transient volatile Exception lastException;
	private transient int occurCount = 0;
}
