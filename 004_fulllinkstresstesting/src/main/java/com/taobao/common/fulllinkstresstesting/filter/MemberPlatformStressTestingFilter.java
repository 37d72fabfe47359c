/*
 * Servlet filter that gates requests by user id, checked through StressTestingUtil before the rest
 * of the chain runs.
 */
package com.taobao.common.fulllinkstresstesting.filter;

import com.taobao.common.fulllinkstresstesting.AbstractStressTestingFilter;
import com.taobao.common.fulllinkstresstesting.StressTestingUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 会员平台,基于UserId
 * 
 *
 */
public class MemberPlatformStressTestingFilter extends AbstractStressTestingFilter {
	/**
	 * The id is the same on every call, so every request through this filter gets whatever verdict
	 * StressTestingUtil returns for that one value.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		//Step1:UserId,此处为固定值
		long userId = 123456789;
		
		//Step2:拦截,非法请求直接阻断,其余请求进入正常逻辑执行
		if(StressTestingUtil.isIllegalViaUserId(userId)) {
			blockRequest(response);
		}else{
			filterChain.doFilter(request, response);
		}
	}

	
}
