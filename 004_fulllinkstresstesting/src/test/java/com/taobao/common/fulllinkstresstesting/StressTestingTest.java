/*
 * Tests the stress-testing helpers, which decide from per-thread EagleEye user data and Diamond
 * switches whether traffic is test traffic and whether its ids are allowed. "t" marks the flow (1
 * test, 2 shadow) and "geli" marks isolation. The After method clears both keys so one test's
 * marks cannot leak into the next. The tests cover the four platform filters, the id checks,
 * shadow routing, the miss ratio, the split-environment flags and live republishing of the
 * switches.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.common.fulllinkstresstesting.filter.ItemPlatformStressTestingFilter;
import com.taobao.common.fulllinkstresstesting.filter.MemberPlatformStressTestingFilter;
import com.taobao.common.fulllinkstresstesting.filter.ShopPlatformStressTestingFilter;
import com.taobao.common.fulllinkstresstesting.filter.TradePlatformStressTestingFilter;
import com.taobao.diamond.client.Diamond;
import com.taobao.eagleeye.EagleEye;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.Filter;

import static org.junit.Assert.*;

/** The switch classes read their config once when loaded: everything is published first. */
public class StressTestingTest {

    /**
     * isTestItem accepts TEST_ITEM but not TEST_ITEM - 1, so the item check has its boundary here.
     * REAL is an ordinary id.
     */
    private static final long TEST_USER = 9223370000000000001L;
    private static final long TEST_ITEM = 900000000000000000L;
    private static final long REAL = 123L;

    @BeforeClass
    public static void publishConfigs() {
        Diamond.publishSingle(DayStressSwitch.DATA_ID, DayStressSwitch.GROUP, "1");
        Diamond.publishSingle(InterceptGlobalSwitch.DATA_ID, InterceptGlobalSwitch.GROUP, "1");
        // Only "order" has a usable ratio. The malformed "pay:x" and "bad" entries must not spoil
        // parsing of "order".
        Diamond.publishSingle(RationControl.DATA_ID, RationControl.GROUP, "order:30;pay:x;bad");
        // The spaces around the URL are trimmed off by the getter.
        Diamond.publishSingle("com.taobao.csp.shadowtbapi.url", "shadowtbapi", " http://127.0.0.1:1/gateway.do ");
        // A value of 1 makes isYaceEnv true for the split-environment test.
        Diamond.publishSingle("com.taobao.moses.env_yace", "DEFAULT_GROUP", "1");
    }

    @After
    public void clearTrace() {
        // Nulls both keys after every test, so each test starts with no flow mark.
        EagleEye.putUserData("t", null);
        EagleEye.putUserData("geli", null);
    }

    /** Stress traffic with the filters' fixed real id is refused with 400; other traffic passes. */
    @Test
    public void filtersBlockMarkedTrafficOnly() throws Exception {
        // A request marked as test flow is refused with 400 and the message body, and the chain is
        // never called. Without the mark the chain runs and the status stays 200.
        Filter[] filters = { new ItemPlatformStressTestingFilter(), new MemberPlatformStressTestingFilter(),
                new ShopPlatformStressTestingFilter(), new TradePlatformStressTestingFilter() };
        for (Filter filter : filters) {
            EagleEye.putUserData("t", "1");
            MockHttpServletResponse response = new MockHttpServletResponse();
            MockFilterChain chain = new MockFilterChain();
            filter.doFilter(new MockHttpServletRequest(), response, chain);
            assertEquals(400, response.getStatus());
            assertEquals("<p>发现错误的压测请求...</p>", response.getContentAsString());
            assertNull(chain.getRequest());

            EagleEye.putUserData("t", null);
            response = new MockHttpServletResponse();
            chain = new MockFilterChain();
            filter.doFilter(new MockHttpServletRequest(), response, chain);
            assertEquals(200, response.getStatus());
            assertNotNull(chain.getRequest());
        }
    }

    /** Flow and ids must agree, all test or all real. */
    @Test
    public void illegalWhenFlowAndIdsDisagree() {
        assertTrue(StressTestingUtil.isTestItem(TEST_ITEM));
        assertFalse(StressTestingUtil.isTestItem(TEST_ITEM - 1));
        // With no flow mark, real ids are legal. Any test id in the user or item ids, or a null
        // item array, is illegal.
        assertFalse(StressTestingUtil.isIllegalViaUserIdItemId(REAL, REAL));
        assertTrue(StressTestingUtil.isIllegalViaUserIdItemId(TEST_USER, REAL));
        assertTrue(StressTestingUtil.isIllegalViaUserIdItemId(REAL, new long[] { REAL, TEST_ITEM }));
        assertTrue(StressTestingUtil.isIllegalViaUserIdItemId(REAL, (long[]) null));
        assertTrue(StressTestingUtil.isTDDLIllegalFlow(TEST_USER));
        // In real flow, this shop id is judged illegal.
        assertTrue(StressTestingUtil.isIllegalViaShopId(1536000000L));

        // In test flow the rule flips: all-test ids are legal, while any real id, or an empty item
        // array, is illegal.
        EagleEye.putUserData("t", "1");
        assertTrue(StressTestingUtil.isTestFlow());
        assertFalse(StressTestingUtil.isIllegalViaUserIdItemId(TEST_USER, TEST_ITEM));
        assertFalse(StressTestingUtil.isIllegalViaUserIdItemId(TEST_USER, new long[] { TEST_ITEM }));
        assertTrue(StressTestingUtil.isIllegalViaUserIdItemId(TEST_USER, new long[] { TEST_ITEM, REAL }));
        assertTrue(StressTestingUtil.isIllegalViaUserIdItemId(REAL, new long[0]));
        assertTrue(StressTestingUtil.isTDDLIllegalFlow(REAL));
        assertFalse(StressTestingUtil.isTDDLIllegalFlow(TEST_USER));
        assertFalse(StressTestingUtil.isIllegalViaUserId(TEST_USER));
        assertTrue(StressTestingUtil.isIllegalViaItemId(REAL));

        EagleEye.putUserData("t", "2"); // shadow traffic counts as real here
        assertFalse(StressTestingUtil.isIllegalViaItemId(REAL));
    }

    /** Shadow routing follows the published switches. */
    @Test
    public void shadowRouting() {
        // With no mark there is no test group. Shadow traffic uses the test group while the day
        // switch is 1.
        assertFalse(StressTestingUtil.isUseTestGroup());
        EagleEye.putUserData("t", "2");
        assertTrue(StressTestingUtil.isUseTestGroup());
        EagleEye.putUserData("geli", "1");
        assertTrue(StressTestingUtil.isIsolationFlow());
        // The vipserver key gets "_yace". A domain gets "-yace" after its first label, only once,
        // and a name without a dot is left unchanged.
        assertEquals("vip_yace", StressTestingUtil.getStressVipserverKey("vip"));
        assertEquals("a-yace.host.example", StressTestingUtil.getIsolationDomain("a.host.example"));
        assertEquals("a-yace.host.example", StressTestingUtil.getIsolationDomain("a-yace.host.example"));
        assertEquals("localhost", StressTestingUtil.getIsolationDomain("localhost"));
        assertEquals("http://127.0.0.1:1/gateway.do", StressTestingUtil.getShadowTbapiUrl());
    }

    /** With ratio 30 about 70% of test-flow draws miss; no ratio or no test flow never misses. */
    @Test
    public void missRatio() {
        // Without test flow nothing misses. With test flow and a ratio of 30, about 70% of 10000
        // draws miss, and the band 6500 to 7500 allows for chance.
        assertFalse(StressTestingUtil.isTestFlowMissRatio("order"));
        EagleEye.putUserData("t", "1");
        int misses = 0;
        for (int i = 0; i < 10000; i++) {
            if (StressTestingUtil.isTestFlowMissRatio("order")) {
                misses++;
            }
        }
        assertTrue("misses " + misses, misses > 6500 && misses < 7500);
        // Names with no valid ratio never miss.
        assertFalse(StressTestingUtil.isTestFlowMissRatio("pay"));
        assertFalse(StressTestingUtil.isTestFlowMissRatio("unknown"));
    }

    /** In the stress environment the *_yace properties decide. */
    @Test
    public void splitEnvFlags() {
        // The stress environment is on because env_yace was published as 1.
        assertTrue(SplitEnvUtil.isYaceEnv());
        System.setProperty("unStartMetaq_yace", "1");
        System.setProperty("interceptionAllowed_yace", "1");
        try {
            // unStartMetaq_yace stops Metaq, while DTS and Tair still start.
            assertFalse(SplitEnvUtil.needStartMetaq());
            assertTrue(SplitEnvUtil.needStartDTS());
            assertTrue(SplitEnvUtil.needStart(SplitType.TAIR));
            // interceptionAllowed_yace allows interception, but not once the flow itself is test
            // flow.
            assertTrue(SplitEnvUtil.needIntercept());
            EagleEye.putUserData("t", "1");
            assertFalse(SplitEnvUtil.needIntercept());
        } finally {
            System.clearProperty("unStartMetaq_yace");
            System.clearProperty("interceptionAllowed_yace");
        }
    }

    /** A second publish changes what the switch classes serve, without a restart. */
    @Test
    public void livePublishChangesSwitches() {
        try {
            // A day switch of 0 turns the test group off even for marked test flow.
            Diamond.publishSingle(DayStressSwitch.DATA_ID, DayStressSwitch.GROUP, "0");
            EagleEye.putUserData("t", "1");
            assertFalse(StressTestingUtil.isUseTestGroup());
            Diamond.publishSingle(DayStressSwitch.DATA_ID, DayStressSwitch.GROUP, "oops"); // kept
            // The unparsable value is ignored, so SWITCH_VALUE keeps the 0 published before it.
            assertEquals(0, DayStressSwitch.SWITCH_VALUE);
            Diamond.publishSingle("com.taobao.csp.shadowtbapi.url", "shadowtbapi", "http://127.0.0.1:2/x");
            assertEquals("http://127.0.0.1:2/x", StressTestingUtil.getShadowTbapiUrl());
            // A ratio of 100 means no draw misses.
            Diamond.publishSingle(RationControl.DATA_ID, RationControl.GROUP, "order:100");
            assertFalse(StressTestingUtil.isTestFlowMissRatio("order"));
            // Outside the stress environment the _yace property no longer counts, so Metaq starts.
            Diamond.publishSingle("com.taobao.moses.env_yace", "DEFAULT_GROUP", "0");
            System.setProperty("unStartMetaq_yace", "1");
            assertTrue(SplitEnvUtil.needStartMetaq());
        } finally {
            // Restores every value published in BeforeClass, so the tests pass in any order.
            System.clearProperty("unStartMetaq_yace");
            Diamond.publishSingle(DayStressSwitch.DATA_ID, DayStressSwitch.GROUP, "1");
            Diamond.publishSingle(RationControl.DATA_ID, RationControl.GROUP, "order:30;pay:x;bad");
            Diamond.publishSingle("com.taobao.moses.env_yace", "DEFAULT_GROUP", "1");
            Diamond.publishSingle("com.taobao.csp.shadowtbapi.url", "shadowtbapi", "http://127.0.0.1:1/gateway.do");
        }
    }
}
