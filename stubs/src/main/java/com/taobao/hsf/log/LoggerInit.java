package com.taobao.hsf.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the RPC framework's logger holder.
 */
public class LoggerInit {

    public static final Log LOGGER = LogFactory.getLog("hsf");
}
