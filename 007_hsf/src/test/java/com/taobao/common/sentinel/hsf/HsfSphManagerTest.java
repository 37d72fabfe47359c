/*
 * Drives the sentinel manager end to end through the file-backed config server. Rules are
 * published, then calls by named callers on two sample methods are checked for pass or block. The
 * block log, the summary counters and the monitor log are then inspected. The tests run in name
 * order because they share state: the published rules, the log files under the user's home, the
 * QPS timer and a static detail-log flag. Test a uses the sample's own rules, and test b replaces
 * them with its own.
 */
package com.taobao.common.sentinel.hsf;

import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.manager.HsfSphManager;
import com.taobao.common.sentinel.hsf.pool.FlowPool;
import com.taobao.common.sentinel.hsf.pool.WhitePool;
import com.taobao.common.sentinel.hsf.sample.Apple;
import com.taobao.common.sentinel.hsf.sample.LoadConfig2Diamond;
import com.taobao.common.sentinel.hsf.util.InterceptSummaryUtil;
import com.taobao.common.sentinel.hsf.util.pool.FlowPoolUtil;
import com.taobao.diamond.client.Diamond;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

/**
 * The rules name this interface method, while calls pass the implementation's Method; test b
 * checks that the two are matched.
 */
interface Greeter {
    String hi(String name);
}

class GreeterImpl implements Greeter {
    public String hi(String name) {
        return "hi " + name;
    }
}

/** The manager is a singleton built when its class loads, here with a malformed config; the sample's config is published after. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HsfSphManagerTest {

    /**
     * Resource keys as the rule JSON names them: scheme, fully qualified type, method and
     * parameter types. The logs show them shortened, as in Apple.test(String).
     */
    private static final String APPLE = "method://com.taobao.common.sentinel.hsf.sample.Apple:test(java.lang.String)";
    private static final String GREETER = "method://com.taobao.common.sentinel.hsf.Greeter:hi(java.lang.String)";
    private static Method apple, greeterImpl;

    @BeforeClass
    public static void publishSample() throws Exception {
        // This is set before the first call touches the manager, because publishes in these tests
        // go to the data id given by this property.
        System.setProperty("project.name", "sampletest");
        apple = Apple.class.getMethod("test", String.class);
        Diamond.publishSingle("sampletest", "sentinel_hsf", "{\"white_list\":");
        assertTrue(HsfSphManager.verifybySentinel("mallory", apple)); // nothing loaded: every call passes
        LoadConfig2Diamond.main(new String[0]);
        greeterImpl = GreeterImpl.class.getMethod("hi", String.class);
    }

    /**
     * Reads a log under ~/logs as GBK, the encoding the summary appender writes. A missing file
     * reads as empty, so counts start from zero.
     */
    private static String log(String name) throws Exception {
        File file = new File(System.getProperty("user.home"), "logs/" + name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "GBK") : "";
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one always equals
        // the occurrences; for example, "xAyA" split on "A" gives 3 pieces, so the count is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** The sample's rules let justice through and block past the whole-host QPS limit. */
    @Test
    public void a_sampleConfigPassesJusticeAndLimitsQps() throws Exception {
        Thread.sleep(100); // the QPS timer's first reset runs right after the rules load
        assertFalse(HsfSphManager.verifybySentinel("mallory", apple));
        int passed = 0;
        for (int i = 0; i < 10; i++) {
            if (HsfSphManager.verifybySentinel("justice", apple)) {
                passed++;
            }
        }
        // Requiring at least 4 passes but fewer than 10 shows the QPS cap takes effect while
        // allowing for where the timer's reset falls.
        assertTrue("passed " + passed, passed >= 4 && passed < 10);
    }

    /** Lists and per-caller QPS from the config server; a new publish changes them. */
    @Test
    public void b_rulesFromConfigServer() throws Exception {
        // The rules set a QPS period of 2 s; with bob's per-caller limit of 2, exactly 4 of the 8
        // calls below pass.
        String rules = "{\"qpsPeriod\":2,"
                + "\"black_list\":{\"" + GREETER + "\":{\"BLACK\":0}},"
                + "\"white_list\":{\"" + APPLE + "\":{\"justice\":1,\"bob\":1}},"
                + "\"app_flow_control_qps\":{\"" + APPLE + "\":{\"bob\":2}}}";
        // BLACK is a placeholder, so the same rules can be republished later with a different
        // black-listed caller.
        Diamond.publishSingle("sampletest", "sentinel_hsf", rules.replace("BLACK", "evil"));
        // The wait covers a listener that applies the rules on its own executor rather than inside
        // publishSingle.
        Thread.sleep(100);
        assertTrue(HsfSphManager.verifybySentinel("justice", apple));
        assertFalse(HsfSphManager.verifybySentinel("mallory", apple));
        assertFalse(HsfSphManager.verifybySentinel("evil", greeterImpl)); // resolved to Greeter.hi
        assertTrue(HsfSphManager.verifybySentinel("good", greeterImpl));
        // An empty caller name passes Apple even though the white list names only justice and bob.
        assertTrue(HsfSphManager.verifybySentinel("", apple));
        int passed = 0;
        for (int i = 0; i < 8; i++) {
            if (HsfSphManager.verifybySentinel("bob", apple)) {
                passed++;
            }
        }
        assertEquals(4, passed);

        assertTrue(log("sph.log").contains("blocked@sphType=BLACK_LIST;request=evil;resource=Greeter.hi(String)"));
        // Summary counter keys join the type, the caller and the shortened resource with ||.
        assertTrue(InterceptSummaryUtil.sphMonitorMap.get("app_flow_control_qps||bob||Apple.test(String)").get() > 0);
        // writeSphMonitor is private, so it is called by reflection to flush the counters into the
        // summary log now.
        Method write = InterceptSummaryUtil.class.getDeclaredMethod("writeSphMonitor");
        write.setAccessible(true);
        write.invoke(null);
        assertTrue(log("sentinel/sph-hsf-summary.log").contains("black_list||evil||Greeter.hi(String)"));

        Diamond.publishSingle("sampletest", "sentinel_hsf", rules.replace("BLACK", "other"));
        // No wait comes before this check: it expects the republish to be applied by the time
        // publishSingle returns.
        assertTrue(HsfSphManager.verifybySentinel("evil", greeterImpl));
    }

    /** One QPS tick writes the monitor table once, all resources in it; a pool the reload dropped no more. */
    @Test
    public void c_monitorTableOncePerTick() throws Exception {
        // Counts the tables for whole-host QPS, a pool that test b's rules leave out; the count
        // must not grow over a tick.
        int dropped = count(log("sentinel/sph-hsf-monitor.log"), "Sentinel flow_control_qps Monitor");
        Thread.sleep(2500); // more than one tick of the 2 s period
        assertEquals(dropped, count(log("sentinel/sph-hsf-monitor.log"), "Sentinel flow_control_qps Monitor"));
        String both = "{\"" + APPLE + "\":{\"local\":9},\"" + GREETER + "\":{\"local\":9}}";
        // This pool is built directly with two resources, outside the manager, so one countQps
        // call can be checked against it alone.
        FlowPool pool = new FlowPool(both, SphTypeEnum.APP_FLOW_CONTROL_THREAD, Collections.<String>emptyList());
        String header = "Sentinel app_flow_control_thread Monitor";
        int before = count(log("sentinel/sph-hsf-monitor.log"), header);
        // This one call must append exactly one table that holds both resources.
        new FlowPoolUtil().countQps(pool);
        String monitor = log("sentinel/sph-hsf-monitor.log");
        assertEquals(before + 1, count(monitor, header));
        assertTrue(monitor.contains("Apple.test(String)"));
        assertTrue(monitor.contains("Greeter.hi(String)"));
    }

    /** White-list blocks made at once are each counted. */
    @Test
    public void d_whiteListBlocksMadeAtOnce() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        // This static flag is shared with the code under test; the finally block resets it so
        // later tests still get block lines.
        SphConstants.IS_CLOSE_DETAIL_LOG = true; // closeDetailLog: no block line for each of these
        try {
            for (int round = 0; round < 2000; round++) {
                // A fresh pool and a caller name unique to the round mean the block count for this
                // pair starts from nothing.
                final WhitePool white = new WhitePool("{\"" + APPLE + "\":{\"justice\":1}}", SphTypeEnum.WHITE_LIST, Collections.<String>emptyList());
                final SphResource resource = white.getSphMap().keySet().iterator().next();
                final SphRequest request = new SphRequest("race" + round);
                final AtomicInteger waiting = new AtomicInteger(2);
                List<Future<?>> done = new ArrayList<Future<?>>();
                for (int i = 0; i < 2; i++) {
                    done.add(threads.submit(() -> {
                        // Each thread decrements the counter and then spins until both have, so
                        // the two isPassed calls overlap as closely as possible.
                        waiting.decrementAndGet();
                        while (waiting.get() > 0) { // both start at once
                        }
                        white.isPassed(new SphParameter(request, resource, SphTypeEnum.WHITE_LIST));
                    }));
                }
                for (Future<?> f : done) {
                    f.get();
                }
                // The caller is not on the white list, so both calls block; a count of 1 would
                // mean one block went uncounted.
                assertEquals(2, white.getBlockMap().get(resource).get(request).get());
            }
        } finally {
            SphConstants.IS_CLOSE_DETAIL_LOG = false;
            threads.shutdown();
        }
    }
}
