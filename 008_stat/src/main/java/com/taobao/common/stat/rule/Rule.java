/*
 * Describes a monitoring rule: its keys, plus a settable time zone, check condition and occurrence
 * frequency.
 */
package com.taobao.common.stat.rule;

public interface Rule {

	public RuleKeys getKeys();

	public void setTimeZone(MonitorTimeZone timeZone);

	public void setCondition(RuleCondition condition);

	public void setOccurFreq(int occurFreq);

	public MonitorTimeZone getTimeZone();

	public RuleCondition getCondition();

	public int getOccurFreq();

}
