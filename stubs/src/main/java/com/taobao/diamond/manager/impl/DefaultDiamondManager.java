package com.taobao.diamond.manager.impl;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;

import java.io.IOException;

/**
 * Stand-in for the config-server client's manager of one config: registers its listener and reads
 * the content through {@link Diamond}'s file store.
 */
public class DefaultDiamondManager {

    private final String group;
    private final String dataId;

    public DefaultDiamondManager(String group, String dataId, ManagerListener listener) {
        this.group = group;
        this.dataId = dataId;
        Diamond.addListener(dataId, group, listener);
    }

    /** The stored content, or null when there is none or it can't be read. */
    public String getAvailableConfigureInfomation(long timeoutMs) {
        try {
            return Diamond.getConfig(dataId, group, timeoutMs);
        } catch (IOException e) {
            return null;
        }
    }
}
