/*
 * Limits calls per resource and request: isPassed finds the matching Sph and tries to enter it,
 * and release later leaves the Sph that the same thread entered last. Entered Sph objects sit on a
 * per-thread stack, so nested guarded calls are released in reverse order. A call with no matching
 * rule passes untouched. Blocked calls are counted in InterceptSummaryUtil and, unless detail
 * logging is closed, logged.
 */
package com.taobao.common.sentinel.hsf.pool;

import com.taobao.common.sentinel.hsf.domain.Sph;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphStatusEnum;
import com.taobao.common.sentinel.hsf.domain.SphTypeEnum;
import com.taobao.common.sentinel.hsf.util.InterceptSummaryUtil;
import com.taobao.common.sentinel.hsf.util.MethodUtil;
import com.taobao.common.stable.LogUtil;
import com.taobao.eagleeye.EagleEye;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 流控池：包含线程数容器、QPS容器
 */
public class FlowPool extends BasePool {


    /**
     * Per-thread stack of entered Sph objects; isPassed pushes on RELEASED and release pops.
     */
    private ThreadLocal<Stack<Sph>> sphStack = new ThreadLocal<Stack<Sph>>();

    public FlowPool(String jsonStr, SphTypeEnum typeEnum, List<String> group) {
        super(jsonStr, typeEnum, group);

    }

    @Override
    public SphStatusEnum isPassed(SphParameter parameter) {
        // PASSED means no rule applied and nothing is owed. RELEASED means a slot was taken and
        // release must follow on this thread. BLOCKED means the limit was hit.
        SphStatusEnum passStatus = SphStatusEnum.PASSED;
        Map<SphRequest, Sph> reqMap = sphMap.get(parameter.getResource());
        if (reqMap == null) { // 如果资源不存在
            return passStatus;
        }
        //增加local 请求
        SphRequest executeRequest = getExecuteRequest(reqMap, parameter);
        if (executeRequest == null) {  // 如果请求不存在
            return passStatus;
        }
        Sph sph = reqMap.get(executeRequest); // 获取请求值
        if (sph == null) {
            return passStatus;
        }
        boolean isEntry = false;
        // If entry throws, isEntry stays false, nothing is pushed and the exception propagates, so
        // no release is owed.
        try {
            isEntry = sph.entry();
        } finally {
            if (isEntry) {
                setSphToThreadLocal(sph);
                passStatus = SphStatusEnum.RELEASED;
            } else {
                passStatus = SphStatusEnum.BLOCKED;
            }
        }

        if (passStatus == SphStatusEnum.BLOCKED) { // 打印一些运行时的被流控的日志信息
            InterceptSummaryUtil.addSphCount(parameter); //增加统计信息
            // The detailed block line is written only while IS_CLOSE_DETAIL_LOG is false; the
            // summary count is always added.
            if (!SphConstants.IS_CLOSE_DETAIL_LOG) {
                String eagleyeFlag = EagleEye.getTraceId() + "::" + EagleEye.getRpcId();
                String resourceName = MethodUtil.getResourceName(parameter.getResource());
                LogUtil.info(String.format("blocked@sphType=%s;request=%s;resource=%s;maxCount=%s;maxQpsCount=%s;eagleeyeInfo=%s",
                        parameter.getSphEnum(), parameter.getRequest().getRequest(), resourceName,
                        sph.getCountValve().intValue(), sph.getQpsValve(), eagleyeFlag));
            }

        }
        return passStatus;
    }

    private SphRequest getExecuteRequest(Map<SphRequest, Sph> reqMap, SphParameter parameter) {
        SphRequest sphRequest = parameter.getRequest();
        // These two types key every call on the LOCAL request, so all callers share one limit.
        // Other types, such as APP_FLOW_CONTROL_QPS, look up the caller's own request.
        if (typeEnum == SphTypeEnum.FLOW_CONTROL_THREAD || typeEnum == SphTypeEnum.FLOW_CONTROL_QPS) {
            sphRequest = new SphRequest(SphConstants.LOCAL);
        }

        if (reqMap.containsKey(sphRequest)) {
            return sphRequest;
        }
        return null;
    }

    private void setSphToThreadLocal(Sph sph) {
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
            // Each release must pair with a RELEASED result from isPassed on the same thread. A
            // thread that never entered has a null stack and does nothing, while an empty stack
            // makes Stack.pop throw EmptyStackException.
            Sph sph = stack.pop();
            if (sph != null) {
                sph.release();
            }
        }
    }

}
