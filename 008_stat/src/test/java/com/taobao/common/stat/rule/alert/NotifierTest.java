/*
 * Checks the alert path. RuleAlert limits how many alerts reach a notifier, and the two gateway
 * notifiers send one HTTP request per recipient. The requests are routed through the
 * http.proxyHost and http.proxyPort properties to a local gateway server that records them. A
 * listening socket that never answers makes each notifier record a SocketTimeoutException as its
 * last exception instead of throwing.
 */
package com.taobao.common.stat.rule.alert;

import com.taobao.common.stat.rule.CountRule;
import com.taobao.common.stat.rule.RuleConditionAbove;
import com.taobao.common.stat.rule.RuleKeys;
import com.taobao.common.stat.rule.RuleStat;
import org.junit.Test;
import standin.GatewayServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class NotifierTest {

	/** Up to the limit, then quiet for the dormancy, then sending again. */
	@Test
	public void alertKeepsToLimitAndDormancy() throws Exception {
		final List<String> subjects = new ArrayList<String>();
		RemindOption option = new RemindOption();
		option.setRemindLimit(2);
		option.setRemindDormancy(1);
		// The notifier here only records each subject, so the list size shows how many alerts got
		// out.
		RuleAlert alert = new RuleAlert((subject, message) -> subjects.add(subject), option);
		CountRule rule = new CountRule(new RuleKeys("app", "home", "pv"), new RuleConditionAbove(1), 1, TimeUnit.SECONDS);
		// The subject asserted below comes only from the rule's keys, not from the value 5 or the
		// count 3.
		RuleStat stat = new RuleStat(rule, 5L, 3);
		alert.invoke(stat);
		alert.invoke(stat);
		alert.invoke(stat);
		alert.invoke(stat);
		// With a limit of 2, the third and fourth invokes inside the dormancy are dropped.
		assertEquals(2, subjects.size());
		assertEquals("[预警] app home pv", subjects.get(0));
		// Sleeping 1.1 s outlasts the 1 s dormancy, so sending resumes.
		Thread.sleep(1100);
		alert.invoke(stat);
		assertEquals(3, subjects.size());
	}

	/** One request per recipient reaches the gateway, through the proxy setting; a silent gateway times out. */
	@Test(timeout = 30000)
	public void notifiersReachGateway() throws Exception {
		GatewayServer gateway = new GatewayServer(0);
		// The proxy settings are JVM-wide, so they are saved here for the finally block to put
		// back.
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gateway.getPort()));
		try {
			SmsNotifier sms = new SmsNotifier("13800000000");
			sms.addReciptient("13900000000");
			sms.send("主题", "库存 告警");
			WangWangNotifier ww = new WangWangNotifier("小二");
			ww.send("[预警] a b", "数值 5");
			assertNull(sms.getLastException());
			assertNull(ww.getLastException());
			List<GatewayServer.Message> got = gateway.getMessages();
			// The SMS notifier sends twice, once to its first recipient and once to the one added,
			// and the other notifier sends once.
			assertEquals(3, got.size());
			assertEquals("13800000000", got.get(0).receiver);
			assertEquals("库存 告警", got.get(0).text);
			assertEquals("13900000000", got.get(1).receiver);
			assertEquals("/mesg", got.get(2).path);
			assertEquals("小二", got.get(2).receiver);
			assertEquals("[预警] a b", got.get(2).subject);
			assertEquals("数值 5", got.get(2).text);

			// This socket is bound but never accepts or replies, so each request waits until it
			// times out.
			try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
				System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
				// Fresh notifiers make sure the last exception checked comes from this send alone.
				sms = new SmsNotifier("13800000000");
				sms.send("主题", "无人应答");
				assertTrue(sms.getLastException() instanceof SocketTimeoutException);
				ww = new WangWangNotifier("小二");
				ww.send("主题", "无人应答");
				assertTrue(ww.getLastException() instanceof SocketTimeoutException);
			}
		} finally {
			gateway.stop();
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	/**
	 * A property that was unset before is cleared, because System.setProperty rejects a null
	 * value.
	 */
	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
