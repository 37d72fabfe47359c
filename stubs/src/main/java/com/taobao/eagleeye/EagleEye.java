package com.taobao.eagleeye;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the tracing context, which the tracing framework sets in production. Per thread:
 * user data (set from a request's header by {@link UserDataFilter}, or through {@link #putUserData}),
 * a trace id and an rpc id.
 * selfLog writes to a java.util.logging logger named "eagleeye".
 */
public class EagleEye {

    private static final Logger LOG = Logger.getLogger("eagleeye");

    private static final ThreadLocal<Map<String, String>> USER_DATA = ThreadLocal.withInitial(HashMap::new);

    private static final ThreadLocal<String> TRACE_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString().replace("-", ""));

    public static String getUserData(String key) {
        return USER_DATA.get().get(key);
    }

    /** Marks the current request; a null value removes the key. */
    public static void putUserData(String key, String value) {
        if (value == null) {
            USER_DATA.get().remove(key);
        } else {
            USER_DATA.get().put(key, value);
        }
    }

    /** Forgets the current thread's user data, as {@link UserDataFilter} does after each request. */
    static void clearUserData() {
        USER_DATA.remove();
    }

    public static String getTraceId() {
        return TRACE_ID.get();
    }

    public static String getRpcId() {
        return "0";
    }

    public static void selfLog(String message) {
        LOG.info(message);
    }

    public static void selfLog(String message, Throwable t) {
        LOG.log(Level.WARNING, message, t);
    }
}
