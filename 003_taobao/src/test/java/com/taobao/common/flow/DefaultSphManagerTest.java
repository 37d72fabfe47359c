/*
 * Tests the flow-control manager, which builds its rule chain from JSON published to Diamond under
 * group "sentinel". The manager helper publishes before init, so init finds the config. The call
 * helper wraps an SphCall whose parameter map holds a single rule type, and blocked turns an
 * SphException into true. The tests cover the white list, black list, concurrency and QPS rules,
 * rebuilding after a republish, two threads racing one valve, and the figures SphController
 * serves.
 */
package com.taobao.common.flow;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphCall;
import com.taobao.common.flow.domain.SphException;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphResource;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.http.SphController;
import com.taobao.common.flow.manager.impl.DefaultSphManager;
import com.taobao.common.flow.pool.WhitePool;
import com.taobao.diamond.client.Diamond;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

public class DefaultSphManagerTest {

    /**
     * Maps each app to its caller IPs, so rules keyed by app name match calls by IP. qpsPeriod
     * sets the length of the QPS window.
     */
    private static final String IPS = "\"ips\":{\"appA\":[\"1.1.1.1\"],\"appB\":[\"2.2.2.2\"],\"appC\":[\"3.3.3.3\"],\"appD\":[\"4.4.4.4\"]},\"qpsPeriod\":3,";
    /**
     * The black list names a placeholder app, BLACK, which each test swaps for a real app name.
     * One template can thus publish different black lists.
     */
    private static final String RULES = "{" + IPS
            + "\"white_list_customer\":{\"diy://order\":{\"appA\":1}},"
            + "\"black_list_app\":{\"local:\":{\"BLACK\":0}},"
            + "\"flow_control_app\":{\"local:\":{\"appC\":1}},"
            + "\"qps_app\":{\"local:\":{\"appD\":1}}}";

    /**
     * The publish has to come first, because init reads the config that is already published under
     * this dataId.
     */
    private static DefaultSphManager manager(String dataId, String config) {
        Diamond.publishSingle(dataId, "sentinel", config);
        DefaultSphManager manager = new DefaultSphManager();
        manager.setDataId(dataId);
        manager.init();
        return manager;
    }

    /**
     * With no inner call the guarded body returns "ok". Otherwise it runs the inner call, which
     * lets a call nest inside another guarded call.
     */
    private static Object call(DefaultSphManager manager, final SphTypeEnum type, final SphCall.Paramater p, final SphCall inner) throws Throwable {
        return manager.invoke(new SphCall() {
            public Map<SphTypeEnum, Paramater> getParamater() {
                return Collections.singletonMap(type, p);
            }

            public Object execute() throws Throwable {
                return inner == null ? "ok" : inner.execute();
            }
        });
    }

    /**
     * Only SphException counts as a block. Any other throwable propagates, and a call that passes
     * must return "ok".
     */
    private static boolean blocked(DefaultSphManager manager, SphTypeEnum type, SphCall.Paramater p) throws Throwable {
        try {
            assertEquals("ok", call(manager, type, p, null));
            return false;
        } catch (SphException e) {
            return true;
        }
    }

    /** The rule chain from the config server; a second publish rebuilds it. */
    @Test
    public void rulesFromConfigServer() throws Throwable {
        final DefaultSphManager m = manager("flow-t1", RULES.replace("BLACK", "appB"));
        Thread.sleep(300); // the QPS timer's first reset runs right after init
        // appA's IP may reach "order", an unknown IP is refused there, and a resource with no
        // white-list entry lets anyone through.
        assertFalse(blocked(m, SphTypeEnum.DIY_WHITE, SphCall.Paramater.instanceDiyW("order", "1.1.1.1")));
        assertTrue(blocked(m, SphTypeEnum.DIY_WHITE, SphCall.Paramater.instanceDiyW("order", "9.9.9.9")));
        assertFalse(blocked(m, SphTypeEnum.DIY_WHITE, SphCall.Paramater.instanceDiyW("other", "9.9.9.9")));

        assertTrue(blocked(m, SphTypeEnum.APP_BLACK, SphCall.Paramater.instanceAB("2.2.2.2")));
        assertFalse(blocked(m, SphTypeEnum.APP_BLACK, SphCall.Paramater.instanceAB("1.1.1.1")));

        // concurrency 1: a call made while one is running is blocked, the next one after passes
        final SphCall.Paramater c = SphCall.Paramater.instanceAF("3.3.3.3");
        // The outer call holds the only slot, so the nested call is refused. Its SphException
        // escapes the outer call too, which skips fail().
        try {
            call(m, SphTypeEnum.APP_FLOW, c, new SphCall() {
                public Map<SphTypeEnum, Paramater> getParamater() {
                    return null;
                }

                public Object execute() throws Throwable {
                    return call(m, SphTypeEnum.APP_FLOW, c, null);
                }
            });
            fail();
        } catch (SphException expected) {
        }
        // The slot is free again even though the outer call ended with an exception.
        assertFalse(blocked(m, SphTypeEnum.APP_FLOW, c));

        // QPS 1 over a period of 3 seconds: valve 3, the fourth call is refused
        SphCall.Paramater q = SphCall.Paramater.instanceQA("4.4.4.4");
        assertFalse(blocked(m, SphTypeEnum.QPS_APP, q));
        assertFalse(blocked(m, SphTypeEnum.QPS_APP, q));
        assertFalse(blocked(m, SphTypeEnum.QPS_APP, q));
        assertTrue(blocked(m, SphTypeEnum.QPS_APP, q));

        // The same manager, without a new init, must serve the new black list right after the
        // publish returns.
        Diamond.publishSingle("flow-t1", "sentinel", RULES.replace("BLACK", "appA"));
        assertFalse(blocked(m, SphTypeEnum.APP_BLACK, SphCall.Paramater.instanceAB("2.2.2.2")));
        assertTrue(blocked(m, SphTypeEnum.APP_BLACK, SphCall.Paramater.instanceAB("1.1.1.1")));
    }

    /** Calls made at once: a limit of one lets one in, and every white-list block is counted. */
    @Test
    public void callsMadeAtOnce() throws Exception {
        // Two worker threads are enough to race the two calls of each round.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            // A single round rarely shows a race, so the check is repeated 2000 times with fresh
            // objects.
            for (int round = 0; round < 2000; round++) {
                // The first argument is the concurrency limit of one that the assertion below
                // relies on.
                final Sph sph = new Sph(1, 100);
                // Builds the white-list pool straight from JSON and takes its only resource,
                // "order".
                final WhitePool white = new WhitePool("{\"diy://order\":{\"appA\":1}}", SphTypeEnum.DIY_WHITE, null);
                final SphResource resource = white.getSphMap().keySet().iterator().next();
                // appB is not on the white list, so both isPassed calls are refused and each
                // should count a block.
                final SphRequest request = new SphRequest("appB");
                // A spin barrier: each thread decrements the counter, then waits until both have,
                // so the entry calls start together.
                final AtomicInteger waiting = new AtomicInteger(2);
                List<Future<Boolean>> entered = new ArrayList<Future<Boolean>>();
                for (int i = 0; i < 2; i++) {
                    entered.add(threads.submit(new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            waiting.decrementAndGet();
                            while (waiting.get() > 0) { // both start at once
                            }
                            // There is no release, so the second entry cannot pass just because
                            // the first one finished.
                            boolean in = sph.entry();
                            white.isPassed(new SphParameter(request, resource, SphTypeEnum.DIY_WHITE));
                            return in;
                        }
                    }));
                }
                int passed = 0;
                for (Future<Boolean> f : entered) {
                    passed += f.get() ? 1 : 0;
                }
                // Exactly one winner shows that the check and the increment in entry happen as one
                // step.
                assertEquals(1, passed);
                // Two blocks for the same resource and request show that neither increment was
                // lost. The map goes from resource to request to counter.
                assertEquals(2, white.getBlockMap().get(resource).get(request).get());
            }
        } finally {
            threads.shutdown();
        }
    }

    /** The admin controller answers a pool's figures; an unknown pool gets an empty body. */
    @Test
    public void controllerQueriesPools() throws Throwable {
        // A separate dataId keeps this manager's config apart from the first test's manager.
        DefaultSphManager m = manager("flow-t2", RULES.replace("BLACK", "appB"));
        // One refused call from appB gives the black-list pool a block count to report.
        blocked(m, SphTypeEnum.APP_BLACK, SphCall.Paramater.instanceAB("2.2.2.2"));
        SphController controller = new SphController();
        controller.setSphManager(m);
        // "query" returns the pool's configured apps as a JSON array, and "result" returns the
        // block count for each app.
        assertEquals("[\"appB\"]", ask(controller, "query", "black_list_app", null));
        assertEquals("{\"appB\":1}", ask(controller, "result", "black_list_app", null));
        assertEquals("[\"appA\"]", ask(controller, "query", "white_list_customer", "diy://order"));
        // An unknown pool name, or no pool name at all, gives an empty body instead of an error.
        assertEquals("", ask(controller, "query", "no_such_pool", null));
        assertEquals("", ask(controller, "query", null, null));

        // Republishing the rules without the black-list section removes that pool from the
        // controller's view.
        Diamond.publishSingle("flow-t2", "sentinel", RULES.replace("\"black_list_app\":{\"local:\":{\"BLACK\":0}},", ""));
        assertEquals("", ask(controller, "query", "black_list_app", null));
    }

    /**
     * The controller writes its answer to the response and returns no view. trim drops the
     * trailing line break.
     */
    private static String ask(SphController controller, String type, String pool, String key) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("type", type);
        if (pool != null) {
            request.setParameter("poolName", pool);
        }
        if (key != null) {
            request.setParameter("key", key);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNull(controller.handleRequest(request, response));
        return response.getContentAsString().trim();
    }
}
