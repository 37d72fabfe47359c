/*
 * Serves an HTTP endpoint that inspects one rule pool. handleRequest maps the poolName parameter
 * to an SphTypeEnum and fetches the pool from SphManager. poolAction then derives a resource name
 * for that pool's type, gets a PoolUtil for the type, and prints either its query or its result
 * text to the response. setSphManager must inject the manager before any request arrives.
 * handleRequest returns null on every path and writes its output directly to the response stream.
 */
package com.taobao.common.flow.http;

import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphResEnum;
import com.taobao.common.flow.domain.SphTypeEnum;
import com.taobao.common.flow.manager.SphManager;
import com.taobao.common.flow.pool.BasePool;
import com.taobao.common.flow.util.PoolUtil;
import com.taobao.common.flow.util.SphUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

public class SphController implements Controller{
    private static final Logger log = Logger.getLogger(SphController.class);
    SphManager sphManager;
    /**
     * Reverse lookup from each SphTypeEnum type string, such as "qps_app", to its constant. The
     * constructor fills it once, and the shown code only reads it after that.
     */
    Map<String, SphTypeEnum> sphEnumMap = new HashMap<String, SphTypeEnum>();
    public SphController() {
        SphTypeEnum[] sphEnums = SphTypeEnum.values();
        for (SphTypeEnum thisEnum : sphEnums) {
            sphEnumMap.put(thisEnum.getType(), thisEnum);
        }
    }
    
    @Override
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Carries the arguments for PoolUtil. It holds the queryQpsCount value, which is null when
        // that parameter is absent, and later resName.
        Map<String, String> argsMap = new HashMap<String, String>(); 
        String type = request.getParameter(SphConstants.TYPE);
        String poolName = request.getParameter(SphConstants.POOL_NAME);
        String queryQpsCount = request.getParameter(SphConstants.PARAM_QPSCOUNT);
        argsMap.put(SphConstants.PARAM_QPSCOUNT, queryQpsCount);
        
        // An unknown poolName gives a null enum here, and that null is passed to getPool as is.
        BasePool pool = sphManager.getPool(sphEnumMap.get(poolName));
        if (pool == null) {
            log.error(String.format("%s is not exist", poolName));
            // On this path the error is only logged and nothing is written to the response.
            return null;
        }
        poolAction(request, response, argsMap, pool, type);
        return null;
    }
    
    private void poolAction(HttpServletRequest request, HttpServletResponse response, 
            Map<String, String> argsMap, BasePool pool, String type) throws IOException {
        // The resource name must be in argsMap before any PoolUtil runs. If none is found, the
        // request ends with nothing written.
        if (!initResAndReq(pool.getTypeEnum(), argsMap, request)) {
            log.error("no resource found");
            return ;
        }
        
        PoolUtil poolUtil = SphUtil.getPoolUtil(pool.getTypeEnum());
        if (poolUtil == null) return ;
        
        // The stream is opened only after both lookups succeed, so a failed lookup leaves the
        // response body empty.
        ServletOutputStream output = response.getOutputStream();
        if (SphConstants.TYPE_QUERY.equals(type)) {
            output.println(poolUtil.query(pool, argsMap));
        } else if (SphConstants.TYPE_RESULT.equals(type)) {
            output.println(poolUtil.getResult(pool, argsMap));
        } else {
            log.error("poolAction@SphController:type parameter error");
        }
    }
    
    /**
     * Chooses resName by pool type: custom lists read the key parameter, and interface and
     * dependency types read the interface parameter. App-level types use the fixed "local:"
     * prefix, so a QPS_APP pool stores resName "local:" without needing any request parameter.
     */
    private boolean initResAndReq(SphTypeEnum type, Map<String, String> argsMap, HttpServletRequest request) {
        String resName;
        switch(type) {
            case DIY_WHITE :
            case DIY_BLACK :
                resName = request.getParameter(SphConstants.DIY_KEY);
                break;
            case INTERFACE_WHITE:
            case INTERFACE_BLACK:
            case INTERFACE_FLOW:
            case DEPENDY_FLOW:
            case QPS_INTERFACE:
                resName = request.getParameter(SphConstants.INTERFACE_NAME);
                break;
            case APP_BLACK:
            case APP_FLOW:
            case QPS_APP:
                resName = SphResEnum.LOCAL.getType();
                break;
            default:
                resName = null;
                break;
        }
        // StringUtils.isNotBlank rejects null, empty and whitespace-only names. A missing key or
        // interface parameter therefore returns false, and argsMap gets no resName.
        if (StringUtils.isNotBlank(resName)) {
            argsMap.put(SphConstants.RES_NAME, resName);
            return true;
        }
        return false;
    }
    
    public void setSphManager(SphManager sphManager) {
        this.sphManager = sphManager;
    }


}
