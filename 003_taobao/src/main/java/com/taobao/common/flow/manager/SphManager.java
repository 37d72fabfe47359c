/*
 * Contract for running a call through the configured check pools, fetching one pool by type, and
 * re-reading configuration.
 */
package com.taobao.common.flow.manager;

import com.taobao.common.flow.domain.SphCall;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.pool.BasePool;

public interface SphManager {

    public abstract Object invoke(SphCall callBack) throws Throwable;

    public abstract BasePool getPool(SphTypeEnum type);

    public abstract void reload();
    
}
