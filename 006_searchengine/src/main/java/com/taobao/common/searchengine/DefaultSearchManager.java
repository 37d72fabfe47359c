/*
 * Builds a SearchEngine in init() from properties set beforehand, then sends SearchCondition
 * queries to it and returns the SearchResult it fills. Setters must run before init(): init
 * creates a new engine and copies the fields into it once, so later calls to most setters do not
 * reach that engine. setSearchUrl is the exception, because it also updates an engine that already
 * exists. queryList and queryMap fill in the caller's source control when it is missing, bracket
 * the call with Profiler enter/release, and turn a SearchEngineException into a result marked
 * unsuccessful.
 */
package com.taobao.common.searchengine;

import com.alibaba.common.lang.StringUtil;
import com.alibaba.common.lang.diagnostic.Profiler;

import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultSearchManager implements SearchManager {
    private final static Logger log = Logger.getLogger(DefaultSearchManager.class);
    private SearchEngine searchEngine;
    private String searchUrl;
    private String areaName;
    private Class beanClass;
    private Map fieldsMap;
    private String sourceControl;

    /**
     * A value of 0 means "not configured": init passes only positive timeouts on, so the engine
     * keeps its own setting for any value of 0 or less.
     */
    private int timeout = 0;
    private int connectionTimeout = 0;
    private long httpConnectionFactoryTimeout = 0;

    private boolean readLocal = false;

    private String localPath = null;

    /**
     * Replaces any engine given through setSearchEngine with a new one. If a query runs while
     * searchEngine is still null, doQuery is called on null and throws NullPointerException.
     */
    public void init() {
        searchEngine = new SearchEngine(searchUrl, areaName);
        searchEngine.setBeanClass(beanClass);
        searchEngine.setFieldsMap(fieldsMap);

        searchEngine.setReadLocal(readLocal);
        searchEngine.setLocalPath(localPath);

        if (timeout > 0) searchEngine.setTimeout(timeout);
        if (connectionTimeout > 0) searchEngine.setConnectionTimeout(connectionTimeout);
        if (httpConnectionFactoryTimeout > 0) {
            searchEngine.setHttpConnectionFactoryTimeout(httpConnectionFactoryTimeout);
        }
    }

    public Map getFieldsMap() {
        return fieldsMap;
    }

    public void setFieldsMap(Map fieldsMap) {
        this.fieldsMap = fieldsMap;
    }

    public SearchEngine getSearchEngine() {
        return searchEngine;
    }

    public void setSearchEngine(SearchEngine searchEngine) {
        this.searchEngine = searchEngine;
    }

    /*
     * Prefers the engine's current server URL, falling back to the configured one.
     */
    public String getSearchUrl() {
        // A null, empty or whitespace-only URL from the engine counts as absent. Before init there
        // is no engine, so the configured searchUrl is returned.
        String url = null;

        if (null != searchEngine) {
            url = searchEngine.getServerURL();
        }

        if (StringUtil.isBlank(url)) {
            url = this.searchUrl;
        }

        return url;
    }

    public void setSearchUrl(String searchUrl) {
        // Blank input is ignored, so the stored and engine URLs are never cleared. Before init the
        // URL is only stored, and init later uses it.
        if (StringUtil.isNotBlank(searchUrl)) {
            this.searchUrl = searchUrl;
        }

        if (null != searchEngine && StringUtil.isNotBlank(searchUrl)) {
            searchEngine.setServerURL(searchUrl);
        }
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public SearchResult queryList(SearchCondition sc) {
        SearchResult sr = new SearchResult();
        Profiler.enter("Process method : DefaultSearchManager.queryList " + getAreaName());
        // Mutates the caller's condition, so a reused SearchCondition keeps this src on later
        // queries and is not refilled.
        if (sc.getSrc() == null) {
            sc.setSrc(getSourceControl());
        }

        try {
            // As in queryMap, success is whatever doQuery leaves: false for an error answer.
            searchEngine.doQuery(sc, sr, null);
        } catch (SearchEngineException e) {
            // The exception is logged and swallowed. Callers learn of the failure only through
            // isSuccess() being false.
            log.warn(e, e);
            sr.setSuccess(false);
            return sr;
        } finally {
            // Pairs with the Profiler.enter above and runs on both the early return and the normal
            // return.
            Profiler.release();
        }

        return sr;
    }

    public SearchResult queryMap(String keyFiled, SearchCondition sc) {
        SearchResult sr = new SearchResult();
        Profiler.enter("Process method : DefaultSearchManager.queryMap " + getAreaName());
        if (sc.getSrc() == null) {
            sc.setSrc(getSourceControl());
        }

        try {
            // Same flow as queryList, except that keyFiled is passed through to doQuery where
            // queryList passes null.
            searchEngine.doQuery(sc, sr, keyFiled);
        } catch (SearchEngineException e) {
            log.warn(e, e);
            sr.setSuccess(false);
            return sr;
        } finally {
            Profiler.release();
        }
        return sr;
    }

    public Class getBeanClass() {
        return beanClass;
    }

    public void setBeanClass(Class beanClass) {
        this.beanClass = beanClass;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getHttpConnectionFactoryTimeout() {
        return httpConnectionFactoryTimeout;
    }

    public void setHttpConnectionFactoryTimeout(long httpConnectionFactoryTimeout) {
        this.httpConnectionFactoryTimeout = httpConnectionFactoryTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getSourceControl() {
        return sourceControl;
    }

    public void setSourceControl(String sourceControl) {
        this.sourceControl = sourceControl;
    }

    public void setReadLocal(boolean readLocal) {
        this.readLocal = readLocal;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
