/*
 * Servlet filter that gates requests by shop id: an illegal verdict from StressTestingUtil blocks
 * the request, and otherwise it continues down the chain.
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
 * 店铺平台,基于ShopId
 * 
 *
 */
public class ShopPlatformStressTestingFilter extends AbstractStressTestingFilter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain filterChain) throws IOException, ServletException {
		//Step1:ShopId,此处为固定值
		long shopId = 123456789;
		
		//Step2:拦截,非法请求直接阻断,其余请求进入正常逻辑执行
		if(StressTestingUtil.isIllegalViaShopId(shopId)) {
			// Blocking ends processing here, because filterChain.doFilter is skipped and only the
			// inherited blockRequest touches the response.
			blockRequest(response);
		}else{
			filterChain.doFilter(request, response);
		}
	}

	
}
