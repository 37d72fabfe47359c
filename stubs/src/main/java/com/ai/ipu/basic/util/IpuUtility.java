package com.ai.ipu.basic.util;

/**
 * Stand-in for the IPU framework's utility class: only the error call that the helpers make.
 */
public class IpuUtility {

    /** Always throws an exception carrying the message. */
    public static void error(String message) throws Exception {
        throw new Exception(message);
    }
}
