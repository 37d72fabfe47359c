package com.taobao.common.stat.rule;

/**
 * A rule whose value builds up from samples that callers push in between periodic checks.
 */
public interface PassiveStat extends Rule {

	/**
	 * Adds a sample value to the statistic of the current period.
	 */
	public void addValue(long value);
}
