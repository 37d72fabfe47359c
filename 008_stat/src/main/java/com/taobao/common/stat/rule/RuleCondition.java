/*
 * Decides whether one long value meets a condition and returns the answer as a boolean.
 */
package com.taobao.common.stat.rule;

public interface RuleCondition {
	public boolean check(long value);
}
