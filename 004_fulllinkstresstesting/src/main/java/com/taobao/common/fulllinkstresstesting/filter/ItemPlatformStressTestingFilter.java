/*
 * Servlet filter that gates requests by item id: StressTestingUtil judges the id, and the request
 * is either blocked or passed down the chain.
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
 * 查询侧接入压测
 * 宝贝平台,基于ItemId
 * 
 *
 */
public class ItemPlatformStressTestingFilter extends AbstractStressTestingFilter {
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		long itemId = 123456789;
		//Step1:itemId,此处为固定值
		
		//Step2:拦截,非法请求直接阻断,其余请求进入正常逻辑执行
		if(StressTestingUtil.isIllegalViaItemId(itemId)) {
			// The chain is not invoked on this path, so later filters and the target servlet never
			// see the request.
			blockRequest(response);
		}else{
			filterChain.doFilter(request, response);
		}
	}
	
}
