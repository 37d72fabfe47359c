/*
 * Exercises the stat rules. The values added to a rule are reduced once per period: count rules
 * sum them and average rules take their mean. The action receives a RuleStat once the condition
 * has held for the required number of periods in a row. Most tests call periodicTask directly; one
 * runs a rule on the shared scheduler, which is shut down after the class.
 */
package com.taobao.common.stat.rule;

import com.taobao.common.stat.TaskExecutor;
import org.junit.AfterClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class RuleTest {

	private static final RuleKeys KEYS = new RuleKeys("data", "page", "stat");

	@AfterClass
	public static void stopScheduler() {
		// Stops the shared scheduler threads that enable() put work on.
		TaskExecutor.shutdownNow();
	}

	/** The action fires only once the condition held for occurFreq periods in a row. */
	@Test
	public void countRuleFiresAfterOccurrencesInARow() {
		List<RuleStat> fired = new ArrayList<RuleStat>();
		// The rule fires when the value is above 10 for 2 one-second periods in a row; its action
		// just records each RuleStat.
		CountRule rule = new CountRule(KEYS, new RuleConditionAbove(10), 1, TimeUnit.SECONDS, 2, fired::add);
		rule.addValue(6);
		rule.addValue(5);
		// In the first period, 6 + 5 = 11 is above 10, making a streak of 1 out of 2, so nothing
		// fires yet.
		rule.periodicTask();
		assertTrue(fired.isEmpty());
		rule.addValue(11);
		rule.periodicTask();
		assertEquals(1, fired.size());
		// The second period sums to 11; the stat carries that period's value and the streak
		// length, 2.
		assertEquals(Long.valueOf(11), fired.get(0).getValue());
		assertEquals(2, fired.get(0).getCount());
		rule.addValue(10); // not above 10: the streak ends
		rule.periodicTask();
		rule.addValue(20);
		// The value 20 starts a new streak of 1, so the rule still has fired only once.
		rule.periodicTask();
		assertEquals(1, fired.size());

		// equal rules are found in a hash set
		Set<StatRule> rules = new HashSet<StatRule>(Arrays.<StatRule>asList(new CountRule(KEYS, new RuleConditionAbove(1), 1, TimeUnit.SECONDS),
				new AverageRule(KEYS, new RuleConditionAbove(1), 1, TimeUnit.SECONDS)));
		assertTrue(rules.contains(new CountRule(KEYS, new RuleConditionAbove(1), 1, TimeUnit.SECONDS)));
		assertTrue(rules.contains(new AverageRule(KEYS, new RuleConditionAbove(1), 1, TimeUnit.SECONDS)));
	}

	/** An enabled average rule is checked on the scheduler; disable() stops it. */
	@Test
	public void averageRuleOnSchedulerUntilDisabled() throws Exception {
		List<RuleStat> fired = new CopyOnWriteArrayList<RuleStat>();
		// The condition holds when the average is above 5 and below 20; each period, 4 and 16
		// average 10.
		AverageRule rule = new AverageRule(KEYS, new RuleConditionAnd(new RuleConditionAbove(5), new RuleConditionBelow(20)),
				50, TimeUnit.MILLISECONDS, 1, fired::add);
		rule.enable();
		long end = System.currentTimeMillis() + 3000;
		// Adds values for up to 3 s, until the scheduler has fired once.
		while (fired.isEmpty() && System.currentTimeMillis() < end) {
			rule.addValue(4);
			rule.addValue(16);
			Thread.sleep(5);
		}
		rule.disable();
		assertFalse(fired.isEmpty());
		assertEquals(Long.valueOf(10), fired.get(0).getValue());
		// Waits out any run already under way before taking the baseline count.
		Thread.sleep(100);
		int count = fired.size();
		rule.addValue(10);
		Thread.sleep(200);
		assertEquals(count, fired.size());
		assertFalse(rule.isEnabled());
	}

	@Test
	public void averageOfNothingEndsTheStreak() {
		List<RuleStat> fired = new ArrayList<RuleStat>();
		AverageRule rule = new AverageRule(KEYS, new RuleConditionBelow(100), 1, TimeUnit.SECONDS, 2, fired::add);
		rule.addValue(1);
		rule.periodicTask();
		// A period with no values gives no average and ends the streak, so the next period's 1
		// starts a new streak of 1 and nothing fires.
		rule.periodicTask(); // no value: null average
		rule.addValue(1);
		rule.periodicTask();
		assertTrue(fired.isEmpty());
	}

	/** A period outside the time zone's hours is skipped; inside it counts. */
	@Test
	public void periodOutsideTimeZoneIsSkipped() {
		List<RuleStat> fired = new ArrayList<RuleStat>();
		CountRule rule = new CountRule(KEYS, new RuleConditionAbove(0), 1, TimeUnit.SECONDS, 1, fired::add);
		// A zone built with false and with no hours marked leaves the current hour out, so the
		// period is skipped.
		rule.setTimeZone(new MonitorTimeZone(false));
		rule.addValue(5);
		rule.periodicTask();
		assertTrue(fired.isEmpty());

		MonitorTimeZone zone = new MonitorTimeZone(false);
		Calendar now = Calendar.getInstance();
		zone.setDayHour(now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY), true);
		// The next hour is marked too, in case the clock passes the hour mid-test; at 23 the next
		// hour would fall on another day, so it is left out.
		if (now.get(Calendar.HOUR_OF_DAY) < 23) {
			zone.setDayHour(now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY) + 1, true);
		}
		rule.setTimeZone(zone);
		rule.addValue(5);
		rule.periodicTask();
		assertEquals(1, fired.size());
	}
}
