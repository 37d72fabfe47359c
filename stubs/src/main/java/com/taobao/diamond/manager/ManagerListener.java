package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

/**
 * Stand-in for the config-server client's listener type: told of each new content of a config.
 */
public interface ManagerListener {

    /** Runs {@link #receiveConfigInfo}; null runs it on the publishing thread. */
    Executor getExecutor();

    void receiveConfigInfo(String configInfo);
}
