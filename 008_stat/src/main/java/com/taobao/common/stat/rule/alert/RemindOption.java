/*
 * Holds the two throttling settings RuleAlert reads: how many alerts may go out before it goes
 * quiet, and how many seconds the quiet lasts. The defaults set no practical limit and no
 * dormancy, and equality and hashing use both values.
 */
package com.taobao.common.stat.rule.alert;

public class RemindOption {
	
	public int getRemindLimit() {
		return this.remindLimit;
	}

	public int getRemindDormancy() {
		return this.remindDormancy;
	}

	public void setRemindLimit(int limit) {
		this.remindLimit = limit;
	}

	/**
	 * Set the delay between last alarm and next
	 * 
	 * @param seconds
	 *            in Second
	 */
	public void setRemindDormancy(int seconds) {
		this.remindDormancy = seconds;
	}

	private int remindLimit = Integer.MAX_VALUE;

	private int remindDormancy = 0;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RemindOption)) {
			return false;
		}
		RemindOption ro = (RemindOption) obj;
		return this.remindLimit == ro.remindLimit
				&& this.remindDormancy == ro.remindDormancy;
	}

	@Override
	public int hashCode() {
		return remindLimit + remindDormancy * 31;
	}

}
