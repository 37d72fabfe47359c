/*
 * Servlet filter that gates requests on a user id and item id pair, so one StressTestingUtil check
 * covers both before the chain continues.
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
 * 交易平台,基于UserId+ItemId
 * 
 *
 */
public class TradePlatformStressTestingFilter extends AbstractStressTestingFilter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		//Step1:UserId、ItemId,此处为固定值
		long userId = 123456789;
		long itemId = 123456789;
		
		//Step2:拦截,非法请求直接阻断,其余请求进入正常逻辑执行
		if(StressTestingUtil.isIllegalViaUserIdItemId(userId, itemId)) {
			blockRequest(response);
		}else{
			// Only a pair that passes the check lets the request reach later filters and the
			// servlet.
			filterChain.doFilter(request, response);
		}
	}

	
}
