package com.taobao.eagleeye;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the tracing framework's request filter: before the chain it puts the pairs of the
 * request header {@code UserData} ({@code k=v&k=v}, e.g. {@code t=1} for stress traffic) into the
 * thread's user data; after the chain it clears them. List it in web.xml before the filters that
 * read the user data.
 */
public class UserDataFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String userData = ((HttpServletRequest) request).getHeader("UserData");
        if (userData != null) {
            for (String pair : userData.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    EagleEye.putUserData(kv[0].trim(), kv[1].trim());
                }
            }
        }
        try {
            chain.doFilter(request, response);
        } finally {
            EagleEye.clearUserData();
        }
    }

    public void destroy() {
    }
}
