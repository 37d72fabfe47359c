package com.taobao.hsf.process.service;

import com.taobao.hsf.model.metadata.ServiceMetadata;

/**
 * Stand-in for the RPC framework's hook base class: the framework calls afterConsume when a
 * service is consumed and afterPublish when one is published. Both do nothing here.
 */
public abstract class ProcessHookServiceAdapter {

    public void afterConsume(ServiceMetadata metadata) {
    }

    public void afterPublish(ServiceMetadata metadata) {
    }
}
