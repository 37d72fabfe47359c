package com.taobao.common.stat.rule;

import com.taobao.common.stat.TaskExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 *  PassiveStatRule is abstract class that you can use addValue() to set super class's 
 *  sum variable value in Counter and Average.
 *
 */
public abstract class PassiveStatRule extends StatRule implements PassiveStat {

	/**
	 * Interval between periodic checks, counted in timeUnit. It is also the delay before the first
	 * check.
	 */
	private final long period;

	private final TimeUnit timeUnit;

	/**
	 * @param keys
	 *            keys stands for rules key
	 * @param period
	 *            period stands for task invocations interval time.
	 * @param unit
	 *            unit stands for SECONDS, MINUTES, HOURS etc.
	 * @param condition
	 *            condition stands for  rule condition
	 */
	public PassiveStatRule(RuleKeys keys, int period, TimeUnit unit, RuleCondition condition) {
		super(keys, condition);
		this.period = period;
		this.timeUnit = unit;
	}

	/**
	 * @param keys
	 *            keys stands for rules key
	 * @param period
	 *            period stands for task invocations interval time.
	 * @param unit
	 *            unit stands for SECONDS, MINUTES, HOURS etc.
	 * @param timeZone
	 *            This stands for monitor rule time scope.
	 * @param condition
	 *            condition stands for  rule condition
	 */
	public PassiveStatRule(RuleKeys keys, int period, TimeUnit unit, MonitorTimeZone timeZone, RuleCondition condition) {
		super(keys, timeZone, condition);
		this.period = period;
		this.timeUnit = unit;
	}

	public long getPeriod() {
		return period;
	}

	public TimeUnit getPeriodTimeUnit() {
		return timeUnit;
	}

	/**
	 * Any earlier schedule is cancelled first, so that one rule never has two periodic tasks. The
	 * first check after this call runs one full period later.
	 */
	public void enable() {
		// Disable first if necessary.
		disable();

		// Then re-enable task.
		taskHandler = TaskExecutor.addTask(this, getPeriod(), getPeriodTimeUnit());
	}

	/**
	 * cancel(false) lets a check already in progress finish; only future runs are dropped.
	 */
	public void disable() {
		if (taskHandler == null) {
			return;
		}

		if (taskHandler.isDone() || taskHandler.isCancelled()) {
			return;
		}
		else {
			taskHandler.cancel(false);
			taskHandler = null;
		}
	}

	public boolean isEnabled() {
		return taskHandler != null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();

		result = prime * result + (int) (period ^ (period >>> 32));
		result = prime * result + ((timeUnit == null) ? 0 : timeUnit.hashCode());

		return result;
	}

	/**
	 * This is an overload, not an override. It is picked only when the argument's static type is
	 * PassiveStatRule; otherwise equals(Object) in the subclass applies.
	 */
	public boolean equals(PassiveStatRule obj) {
		return this.equals((StatRule) obj) 
			&& period == obj.period
			&& ((timeUnit == null && obj.timeUnit == null) || timeUnit.equals(obj.timeUnit));
	}

	//	The task future.  This is a handler return by scheduling task.
	private transient ScheduledFuture<?> taskHandler;
}
