package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

/**
 * Stand-in for the config-server client's listener adapter: no executor of its own.
 */
public abstract class ManagerListenerAdapter implements ManagerListener {

    public Executor getExecutor() {
        return null;
    }
}
