/*
 * Gives servlet filters empty init and destroy methods, so subclasses need only write doFilter. It
 * also has a static helper that refuses a request judged to be bad stress-test traffic.
 */
package com.taobao.common.fulllinkstresstesting;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * 压测filter的适配基类，提供空的init/destroy实现以及拦截错误压测请求的辅助方法
 */
public abstract class AbstractStressTestingFilter implements Filter {

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    /**
     * The response must be an HttpServletResponse, or the cast fails. The content type is set
     * before getWriter, so the GBK charset applies to the writer.
     */
    public static void blockRequest(ServletResponse response) throws IOException {
        HttpServletResponse hsres = (HttpServletResponse) response;
        hsres.setContentType("text/html;charset=GBK");
        hsres.setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        PrintWriter out = hsres.getWriter();
        out.print("<p>发现错误的压测请求...</p>");
    }
}
