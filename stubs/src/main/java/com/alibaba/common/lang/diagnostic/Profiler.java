package com.alibaba.common.lang.diagnostic;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's profiler: a per-thread stack of entered steps; release logs the step
 * and its time to java.util.logging ("profiler", FINE).
 */
public class Profiler {

    private static final Logger LOG = Logger.getLogger("profiler");

    private static final ThreadLocal<Deque<Object[]>> STEPS = ThreadLocal.withInitial(ArrayDeque::new);

    public static void enter(String message) {
        STEPS.get().push(new Object[] { message, System.currentTimeMillis() });
    }

    public static void release() {
        Object[] step = STEPS.get().poll();
        if (step != null) {
            LOG.fine(step[0] + ": " + (System.currentTimeMillis() - (Long) step[1]) + " ms");
        }
    }
}
