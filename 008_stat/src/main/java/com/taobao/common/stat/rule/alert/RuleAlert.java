/*
 * Forwards triggered rules to a Notifier, throttled by a RemindOption. invoke counts calls, and
 * while the count is within the limit each call sends an alert. The first call past the limit only
 * opens a dormancy window. Calls inside that window are dropped, and the first call after it
 * resets the count and sends. The counter and window end are mutable per-instance state and are
 * left out of equals and hashCode.
 */
package com.taobao.common.stat.rule.alert;

import com.taobao.common.stat.rule.RuleAction;
import com.taobao.common.stat.rule.RuleStat;

import java.util.Date;

/**
 * Send alarm via specified {@link Notifier}
 * 
 */
public class RuleAlert implements RuleAction {
	
	public RemindOption getRemindOption() {
		return this.remindOption;
	}

	public RuleAlert(Notifier alerter) {
		this.alerter = alerter;
		this.remindOption = new RemindOption();
	}

	public RuleAlert(Notifier alerter, RemindOption options) {
		this.remindOption = options;
		this.alerter = alerter;
	}

	public final void invoke(RuleStat rs) throws Exception {
		this.alertCount++;
		if (this.alertCount <= this.remindOption.getRemindLimit()) {
			this.sendAlert(rs);
		} else {
			Date now = new Date();
			// With limit 3 and dormancy 60, calls 1 to 3 send, call 4 sets the end to now plus 60
			// s and sends nothing, and later calls are dropped until then.
			if (this.dormancyEnd == null) {
				this.dormancyEnd = new Date(now.getTime()
						+ this.remindOption.getRemindDormancy() * 1000);
			} else if (now.getTime() > this.dormancyEnd.getTime()) {
				this.dormancyEnd = null;
				// reset counter
				this.alertCount = 1;
				this.sendAlert(rs);
			}
		}
	}

	protected Notifier getAlerter() {
		return alerter;
	}

	protected String getKeySplitter() {
		return keySplitter;
	}

	protected void sendAlert(RuleStat rs) throws Exception {
		// The key is the rule's keys joined by single spaces, and both the subject and the body
		// carry it.
		String key = rs.getRule().getKeys().getString(this.getKeySplitter());
		String message = "预警规则 " + key + " 已连续触发 " + rs.getCount() + " 次，"
				+ "最近一次的数值是 " + rs.getValue() + " 。";
		getAlerter().send("[预警] " + key, message);
	}

	private final String keySplitter = " ";

	private final Notifier alerter;

	private final RemindOption remindOption;

	private transient int alertCount = 0;

	private transient Date dormancyEnd;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RuleAlert)) {
			return false;
		}
		RuleAlert ra = (RuleAlert) obj;
		return this.remindOption.equals(ra.remindOption)
				&& this.alerter.equals(ra.alerter);
	}

	@Override
	public int hashCode() {
		return this.alerter.hashCode() * 31 + this.remindOption.hashCode();
	}
}
