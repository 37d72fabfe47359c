/*
 * Limits requests by acquiring the configured Sph for the call's resource and request. isPassed
 * acquires the Sph and records it on a per-thread stack. release, called later by
 * DefaultSphManager.entry, pops and frees the most recent Sph, so nested checks on one thread are
 * released in reverse order.
 */
package com.taobao.common.flow.pool;

import com.taobao.common.flow.domain.Sph;
import com.taobao.common.flow.domain.SphParameter;
import com.taobao.common.flow.domain.SphRequest;
import com.taobao.common.flow.domain.SphStatusEnum;
import com.taobao.common.flow.domain.SphTypeEnum;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 限流容器
 */
public class FlowPool extends BasePool {

    /**
     * 当前线程对应的Sph
     */
    private ThreadLocal<Stack<Sph>> sphStack = new ThreadLocal<Stack<Sph>>();

    /**
     * 限流容器
     *
     *
     * @param jsonStr 外部配置
     * @param typeEnum 限流类型定义
     */
    public FlowPool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        super(jsonStr, typeEnum, group);
    }

    @Override
    public SphStatusEnum isPassed(SphParameter parameter) {
        SphStatusEnum passStatus = SphStatusEnum.PASSED;
        //判断是否需要尝试获得Sph
        Map<SphRequest, Sph> reqMap = sphMap.get(parameter.getResource());
        // Requests with no configured Sph pass without acquiring anything, so no release follows
        // for them.
        if (!isNeedEntry(reqMap, parameter)) {
            return passStatus;
        }
        boolean isEntry = false;
        Sph sph = reqMap.get(parameter.getRequest());
        try {
            isEntry = sph.entry();
        }
        finally {
            // The finally also runs if entry() throws; the status becomes BLOCKED while the
            // exception still propagates.
            if (isEntry) {
                setSphToThreadLocal(sph);
                // RELEASED tells the caller an Sph is held and release must follow.
                passStatus = SphStatusEnum.RELEASED;
            }
            else {
                passStatus = SphStatusEnum.BLOCKED;
            }
        }

        if (passStatus == SphStatusEnum.BLOCKED) {
            log.warn(String.format("blocked@FlowPool:sphType=%s;request=%s;ip=%s;resource=%s;maxCount=%s",
                    parameter.getSphEnum(), parameter.getRequest(),
                    parameter.getRequest().getIp(), parameter.getResource().toString(), sph.getCountValve()));

        }
        return passStatus;
    }

    /**
     * 检验是否需要尝试获得Sph
     *
     */
    private boolean isNeedEntry(Map<SphRequest, Sph> reqMap, SphParameter parameters) {
        if (reqMap == null) {
            return false;
        }

        return reqMap.containsKey(parameters.getRequest());
    }

    /**
     * threadLocal方式，记录Sph
     * @param sph
     */
    private void setSphToThreadLocal(Sph sph) {
        // Each thread gets its own stack, created on its first acquisition, and the stack belongs
        // to this pool instance only.
        Stack<Sph> stack = sphStack.get();
        if (stack == null) {
            stack = new Stack<Sph>();
            sphStack.set(stack);
        }
        stack.push(sph);
    }

    @Override
    public void release() {
        Stack<Sph> stack = sphStack.get();
        if (stack != null) {
            // Pops the last Sph this thread acquired in this pool, matching the last-in, first-out
            // order of entry's finally blocks.
            Sph sph = stack.pop();
            if (sph != null) {
                sph.release();
            }
        }
    }
}
