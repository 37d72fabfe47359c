/*
 * Servlet filter that gates requests through one whole-request CtSph. Command URIs go to
 * Console.command, and its text is written back; requests from addresses in SphCons.BIPLIST are
 * refused at once. Every other request passes down the chain only when entry() succeeds, and
 * refused ones get the waiting page. init builds that CtSph, loads the config through SphDRuntime
 * and starts a SphMonitor thread, and destroy stops that thread.
 */
package com.taobao.common.stable;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * url级过滤
 */
public class SphFilter implements Filter {

    private SphMonitor monitor = null;

    private Sph sph = null;

    /**
     * Holds the index of the last joke sent; every request through this filter instance shares it.
     */
    private int jokeId = 0;

    public void destroy() {
        if (monitor != null) {
            monitor.stop();
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest srequest = (HttpServletRequest) request;
        // url控制台命令url处理
        if (srequest.getRequestURI().endsWith(SphCons.COMMAND_SUFFIX)) {
            String uri = srequest.getRequestURI();
            // A URI that ends with sph but not with the command path gets an empty response and is
            // not passed down the chain.
            if (uri.endsWith(SphCons.COMMAND_URI_PATH)) {
                String command = srequest.getParameter("command");
                String args = srequest.getQueryString();
                if (args != null) {
                    args = URLDecoder.decode(args, "GBK"); // keys such as 1#Svc come as 1%23Svc
                }
                String result = Console.command(command, args);
                response.getWriter().print(result);
            }

        } else {
            // Blocked addresses return before the try, so entry() and release() are never called
            // for them.
            if(SphCons.BIPLIST != null && SphCons.BIPLIST.size() > 0 && SphCons.BIPLIST.contains(srequest.getRemoteAddr())) {
            	String uri = srequest.getRequestURI();
            	blockRequest(response,uri);
            	return;
            }
            try {
                if (sph.entry()) {
                    chain.doFilter(request, response);
                } else {
                    String uri = srequest.getRequestURI();
                    blockRequest(response,uri);
                }
            } finally {
                // release runs even when entry refused the request or the chain threw, so every
                // entry call is paired with a release.
                sph.release();
            }
        }

    }

	private void blockRequest(ServletResponse response,String uri) throws IOException {
		response.setContentType("text/html;charset=GBK");
		PrintWriter writer = response.getWriter();
		writer.print(SphCons.RESPONSE_WAITING);
		// The index advances before printing, so the jokes cycle 1, 2, and so on, then back to 0.
		jokeId= (jokeId + 1) % SphCons.RESPONSE_WAITING_JOKES.length;
		writer.print(SphCons.RESPONSE_WAITING_JOKES[jokeId]);
		LogUtil.info(SphCons.MAIN_REQUEST_SPH+"-blocked "+uri);
	}

    public void init(FilterConfig fConfig) throws ServletException {
        // Uses count valve level 150, the 3100 timing valve and level 20 with the
        // count-plus-average-time type.
        sph = new CtSph(SphCons.MAIN_REQUEST_SPH, SphCons.SEMAPHORE_LEVEL_1, SphCons.MAIN_REQUSET_VALVE, SphCons.SEMAPHORE_LEVEL_4,
                ValveType.COUNT_AND_AVGELAPSED_VALVE_TYPE);

        SphDRuntime.init(null);
        // 启动monitor
        if (monitor != null) {
            monitor.stop();
        }
        monitor = new SphMonitor();
        new Thread(monitor).start();
    }

}
