package com.taobao.hsf.model.metadata;

import java.util.Properties;

/**
 * Stand-in for the RPC framework's service description: the members the stable-switch hook
 * reads. The framework itself is not rebuilt; a host or a test fills it in.
 */
public class ServiceMetadata {

    private String uniqueName;
    private Object target;
    private final Properties properties = new Properties();
    private int consumerMaxPoolSize;
    private int curConsumerMaxPoolSize;

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public int getConsumerMaxPoolSize() {
        return consumerMaxPoolSize;
    }

    public void setConsumerMaxPoolSize(int consumerMaxPoolSize) {
        this.consumerMaxPoolSize = consumerMaxPoolSize;
    }

    public int getCurConsumerMaxPoolSize() {
        return curConsumerMaxPoolSize;
    }

    public void setCurConsumerMaxPoolSize(int curConsumerMaxPoolSize) {
        this.curConsumerMaxPoolSize = curConsumerMaxPoolSize;
    }
}
