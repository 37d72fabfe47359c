/*
 * Collects search parameters and renders them as a query string of the form "area?key=value&...",
 * with values URL-encoded in GBK. Callers add a keyword, free key/value pairs, repeated pairs,
 * properties, filters, statistics and sorts through dedicated methods, and getSearchParamString
 * joins them in a fixed order. Sub-queries are appended after "|" in a reduced form. The local
 * host name and IP are resolved once when the class loads and are added to every query as mcn and
 * src. A raw string set with setSearchParam overrides everything else.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Search Condition.
 */
public class SearchCondition implements Serializable {
    private static final long serialVersionUID = 171016836524833361L;
    private static final Logger log = Logger.getLogger(SearchCondition.class);
    /**
     * Stays null if the lookup below fails. StringBuffer then appends the text "null" for mcn.
     */
    private static String hostName = null;
    private String src = null;

    private static String ip = null;

    /**
     * Keys that either have a dedicated setter or are generated during rendering. put, append and
     * remove only log a warning for them and still carry on.
     */
    public static final List<String> RESERVE_CUASE;

    static {
        // If the local host cannot be resolved, the error is logged, the class still loads, and
        // both hostName and ip stay null.
        try {
            hostName = InetAddress.getLocalHost().getHostName();
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            log.error("get hostName exception", e);
        }

        RESERVE_CUASE = new ArrayList<String>();
        RESERVE_CUASE.addAll(Arrays.asList(new String[] { "q", "filter", "property", "n", "s",
                "dict", "o", "ps", "_ps", "ss", "_ss", "catfield", "catcount", "mc", "ct", "nk" }));
    }

    /**
     * Any exception returns the input unchanged. For null input, URLEncoder throws, so the result
     * is null.
     */
    private String encode(String s) {
        String ret = s;
        try {
            ret = URLEncoder.encode(s, "GBK");
        } catch (Exception e) {
            // ignore
        }
        return ret;
    }

    /**
     * The value is encoded when added and the name is not. Rendering writes "&filter=" + name +
     * value with nothing in between, so the value must carry its own syntax, such as the range
     * form below. Adding the same name again replaces the earlier filter.
     */
    public void addFilter(final String name, final String value) {
        filter.put(name, encode(value));
    }

    /**
     * Builds "[min,max]", raising a negative min to 0 and leaving max empty when it is
     * Integer.MAX_VALUE. Example: ("price", -5, Integer.MAX_VALUE) gives "[0,]", which is stored
     * encoded as "%5B0%2C%5D".
     */
    public void addFilter(final String name, final int min, int max) {
        final StringBuffer sb = new StringBuffer(32);

        int minint = min;
        if (minint < 0) {
            minint = 0;
        }

        sb.append("[");
        sb.append(minint);
        sb.append(",");
        if (max != Integer.MAX_VALUE) {
            sb.append(max);
        }
        sb.append("]");
        addFilter(name, sb.toString());
    }

    /**
     * Same as the int version, using Long.MAX_VALUE as the open upper end.
     */
    public void addFilter(final String name, final long min, final long max) {
        final StringBuffer sb = new StringBuffer(32);
        long minlong = min;
        if (minlong < 0) {
            minlong = 0;
        }

        sb.append("[");
        sb.append(minlong);
        sb.append(",");
        if (max != Long.MAX_VALUE) {
            sb.append(max);
        }
        sb.append("]");
        addFilter(name, sb.toString());
    }

    /**
     * When non-null, both render methods return this string verbatim, ignoring area and every
     * other setting.
     */
    public void setSearchParam(String searchParam) {
        this.searchParam = searchParam;
    }

    /**
     * Maps a reserved key to the setter that should be used instead. Reserved keys with no
     * mapping, such as "nk", get the other message.
     */
    public void logWarn(String key) {
        String func = null;
        if ("q".equals(key)) {
            func = "setKeyword";
        } else if ("filter".equals(key)) {
            func = "addFilter";
        } else if ("property".equals(key)) {
            func = "addProperty";
        } else if ("n".equals(key)) {
            func = "setCount";
        } else if ("s".equals(key)) {
            func = "setStart";
        } else if ("dict".equals(key)) {
            func = "setUseDict";
        } else if ("o".equals(key)) {
            func = "setOr";
        } else if ("ps".equals(key) || "_ps".equals(key)) {
            func = "setPrimarySort";
        } else if ("ss".equals(key) || "_ss".equals(key)) {
            func = "setSecondarySort";
        } else if ("catfield".equals(key) || "catcount".equals(key)) {
            func = "setCatfield";
        } else if ("mc".equals(key) || "ct".equals(key)) {
            func = "setMcct";
        }

        if (func != null) {
            log.warn(key + " 请用函数" + func + "设置.");
        } else {
            log.warn(key + " 不用设置, 会自动加上.");
        }
    }

    /**
     * Unlike put, the same key may appear many times, and the value is encoded right away.
     * Example: append("Tag","a b") then append("tag","c") gives "tag=a+b&tag=c".
     */
    public void append(String key, String value) {
        if (value == null) {
            return;
        }
        key = key.toLowerCase();
        if (RESERVE_CUASE.contains(key)) {
            logWarn(key);
        }

        if (repeatParam.length() > 0) {
            repeatParam.append("&");
        }
        repeatParam.append(key).append("=").append(encode(value));
    }

    /**
     * The key is lowercased and the raw value is kept, to be encoded at render time. Putting the
     * same key again overwrites it, and a null value is ignored rather than removing the key.
     */
    public void put(String key, String value) {
        if (value == null) {
            return;
        }
        key = key.toLowerCase();
        if (RESERVE_CUASE.contains(key)) {
            logWarn(key);
        }

        searchMap.put(key, value);
    }

    /**
     * Unlike put, the key is neither lowercased nor checked against the reserved list. Example:
     * ("price","10","20") stores "10~20", which renders as "price=10%7E20".
     */
    public void putRange(String key, String min, String max) {
        final StringBuffer sb = new StringBuffer(32);
        sb.append(min).append("~").append(max);
        searchMap.put(key, sb.toString());
    }

    public boolean isGroupByProp() {
        return this.isGroupByProp;
    }

    public void setGroupByProp(boolean isGroupByProp) {
        this.isGroupByProp = isGroupByProp;
    }

    /**
     * Stored as a ready-made fragment and rendered only when no mcct is set.
     */
    public void setCatfield(String catfield, int catcount) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("catfield=").append(catfield);
        sb.append("&catcount=").append(catcount);
        this.catfield = sb.toString();
    }

    /**
     * Each statistic adds one entry, and the entries render joined by ";" after "statistic="
     * without encoding. Example: ("cat",10) gives "field=cat,count=10,cattype=count". The field is
     * also recorded in statfield.
     */
    public void addStatCount(String field, int count) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("field=").append(field);
        sb.append(",count=").append(count);
        sb.append(",cattype=count");
        statistic.add(sb.toString());

        statfield.add(field);
    }

    public void addStatRange(String field, int count) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("field=").append(field);
        sb.append(",count=").append(count);
        sb.append(",cattype=range");
        statistic.add(sb.toString());

        statfield.add(field);
    }

    public void addStatSum(String field, String sumfield, int count) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("field=").append(field);
        sb.append(",sumfield=").append(sumfield);
        sb.append(",count=").append(count);
        sb.append(",cattype=sum");
        statistic.add(sb.toString());

        statfield.add(field);
    }

    /**
     * Unlike the other statistic builders, this entry has no cattype and carries parentcatid and
     * percent instead.
     */
    public void addStatParent(String field, int catid, int count, int percent) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("field=").append(field);
        sb.append(",count=").append(count);
        sb.append(",parentcatid=").append(catid);
        sb.append(",percent=").append(percent);
        statistic.add(sb.toString());

        statfield.add(field);
    }

    public void addMultiCatCount(String field, int count) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append("field=").append(field);
        sb.append(",count=").append(count);
        sb.append(",percent=-1");
        statistic.add(sb.toString());

        statfield.add(field);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOr(boolean isOr) {
        this.isOr = isOr;
    }

    public void setUseDict(boolean isUseDict) {
        this.isUseDict = isUseDict;
    }

    /**
     * Clears isNoKeyWord even when keyword is null, so "nk=y" is no longer emitted even though q
     * is then left out.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;

        isNoKeyWord = false;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The ratio is included only when positive. Example: (5,3,2) gives "mc=5,2&ct=3", and (5,3)
     * gives "mc=5&ct=3". When set, it is emitted instead of catfield.
     */
    public void setMcct(int mc, int ct, int ratio) {
        final StringBuffer sb = new StringBuffer(32);
        sb.append("mc=").append(mc);

        if (ratio > 0) {
            sb.append(',').append(ratio);
        }

        sb.append("&ct=").append(ct);
        mcct = sb.toString();
    }

    public void setMcct(int mc, int ct) {
        this.setMcct(mc, ct, 0);
    }

    /**
     * A descending sort gets a leading underscore. Example: ("price", true) gives "_ps=price".
     */
    public void setPrimarySort(String field, boolean isDesc) {
        final StringBuffer sb = new StringBuffer(32);
        if (isDesc) {
            sb.append("_");
        }
        sb.append("ps=").append(field);
        primarySort = sb.toString();
    }

    /**
     * Entries are joined with ";" and the whole property string is encoded once at render time.
     * Example: adding ("color","red") and then ("size",3) gives "color:red;number::size:3".
     */
    public void addProperty(String field, String value) {
        if (value == null) {
            return;
        }

        if (property.length() > 0) {
            property.append(";");
        }

        property.append(field).append(":").append(value);
    }

    public void addProperty(String field, int value) {
        if (property.length() > 0) {
            property.append(";");
        }
        property.append("number::").append(field);
        property.append(":").append(value);
    }

    public void setSecondarySort(String field, boolean isDesc) {
        final StringBuffer sb = new StringBuffer(32);
        if (isDesc) {
            sb.append("_");
        }
        sb.append("ss=").append(field);
        secondarySort = sb.toString();
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * The query part is q (plus o=or), then the searchMap pairs in HashMap order, then the
     * repeated pairs, then property. Only if one of these is present do filters, dict, mcct or
     * catfield, statistic, sorts, nk, s, n, mcn, src and sub-queries follow; otherwise the result
     * is just "area?". Example: with only keyword "ab", the result is
     * "area?q=ab&s=0&n=20&mcn=<host>&src=--<ip>".
     */
    public String getSearchParamString(String area) {
        if (null != searchParam) {
            return this.searchParam;
        }

        final StringBuffer sb = new StringBuffer(area).append("?");
        boolean set = false;
        if (keyword != null) {
            sb.append("q=").append(encode(keyword));
            if (isOr) {
                sb.append("&o=or");
            }
            set = true;
        }

        final Iterator it = searchMap.keySet().iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            String value = searchMap.get(key);
            value = encode(value);
            if (set) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
            set = true;
        }

        if (repeatParam.length() > 0) {
            if (set) {
                sb.append("&");
            }
            sb.append(repeatParam);
            set = true;
        }

        if (property.length() > 0) {
            if (set) {
                sb.append("&");
            }
            set = true;
            sb.append("property=").append(encode(property.toString()));
        }

        // Filters, sorts and statistics are never rendered on their own. Without a query part they
        // are dropped.
        if (set) {
            final Iterator<String> it1 = filter.keySet().iterator();
            while (it1.hasNext()) {
                final String key = it1.next();
                final String value = filter.get(key);
                sb.append("&filter=").append(key).append(value);
            }

            if (!isUseDict) {
                sb.append("&dict=n");
            }

            if (mcct != null) {
                sb.append("&").append(mcct);
            } else if (catfield != null) {
                sb.append("&").append(catfield);
            }

            if (statistic.size() > 0) {
                sb.append("&statistic=");
                for (int i = 0; i < statistic.size(); i++) {
                    sb.append(statistic.get(i));
                    if (i < statistic.size() - 1) {
                        sb.append(";");
                    }
                }
            }

            if (primarySort != null) {
                sb.append("&").append(primarySort);
            }

            if (secondarySort != null) {
                sb.append("&").append(secondarySort);
            }

            if (isNoKeyWord) {
                sb.append("&nk=y");
            }

            sb.append("&s=").append(start).append("&n=").append(count); // 加上mcn字段
            try {
                sb.append("&mcn=").append(hostName);
            } catch (Exception e) {
                log.error("get host name failed!", e);
            }

            // The src value is always followed by "-" and the IP. When no src is set, it renders
            // as "src=--<ip>".
            if (src != null) {
                sb.append("&src=").append(src).append("-").append(ip);
            } else {
                sb.append("&src=").append("-").append("-").append(ip);
            }

            // Each sub-query is rendered with the same area. Any that return null or empty are
            // skipped, and the rest are each prefixed with "|".
            if (subQuery.size() > 0) {
                for (int k = 0; k < subQuery.size(); k++) {
                    final String sq = subQuery.get(k)
                            .getRawParamString(area);
                    if (sq == null || sq.length() == 0) {
                        continue;
                    }
                    sb.append("|");
                    sb.append(sq);
                }
            }
        }

        return sb.toString();
    }

    public List<String> getStatfield() {
        return this.statfield;
    }

    /**
     * Looks only at searchMap, so a condition holding only a keyword, filters or properties still
     * reports empty.
     */
    public boolean isEmpty() {
        return searchMap.isEmpty();
    }

    public boolean containsKey(String key) {
        return searchMap.containsKey(key);
    }

    public String get(String key) {
        return searchMap.get(key);
    }

    public void addSubQuery(SearchCondition s) {
        subQuery.add(s);
    }

    /**
     * A reduced form for sub-queries: no dict, mcct, stats, sorts, nk, s, n or src. It returns
     * null when no query part is set. Values are encoded as in the main query.
     */
    private String getRawParamString(String area) {
        if (null != searchParam) {
            return this.searchParam;
        }

        final StringBuffer sb = new StringBuffer(area).append("?");
        boolean set = false;
        if (keyword != null) {
            sb.append("q=").append(encode(keyword));
            if (isOr) {
                sb.append("&o=or");
            }
            set = true;
        }

        final Iterator it = searchMap.keySet().iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            String value = searchMap.get(key);
            value = encode(value);
            if (set) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
            set = true;
        }

        if (repeatParam.length() > 0) {
            if (set) {
                sb.append("&");
            }
            sb.append(repeatParam);
            set = true;
        }

        if (property.length() > 0) {
            if (set) {
                sb.append("&");
            }
            set = true;
            sb.append("property=").append(encode(property.toString()));
        }

        if (!set) {
            return null;
        } else {
            final Iterator<String> it1 = filter.keySet().iterator();
            while (it1.hasNext()) {
                final String key = it1.next();
                final String value = filter.get(key);
                sb.append("&filter=").append(key).append(value);
            }

            try {
                sb.append("&mcn=").append(hostName);
            } catch (Exception e) {
                log.error("get host name failed!", e);
            }
        }

        return sb.toString();
    }

    /**
     * Lowercases like put, so it removes a key stored under any case. Keys stored by putRange keep
     * their case and may not match.
     */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        key = key.toLowerCase();
        if (RESERVE_CUASE.contains(key)) {
            logWarn(key);
        }

        searchMap.remove(key);
    }

    /**
     * Returns the live map, and its values are already encoded.
     */
    public Map<String, String> getFilter() {
        return filter;
    }

    public void setSrc(String value) {
        src = value;
    }

    public String getSrc() {
        return src;
    }

    private String searchParam = null;
    /**
     * Holds already-encoded "key=value" pairs joined by "&".
     */
    private StringBuffer repeatParam = new StringBuffer();

    private String keyword;
    private Map<String, String> searchMap = new HashMap<String, String>();
    private Map<String, String> filter = new HashMap<String, String>();
    private StringBuffer property = new StringBuffer();
    private int start = 0;
    /**
     * Start and count are always rendered whenever a query part exists, with defaults of 0 and 20.
     */
    private int count = 20;
    private boolean isUseDict = true;
    private boolean isOr = false;
    private String primarySort;
    private String secondarySort;
    private String catfield;
    private List<String> statistic = new ArrayList<String>();
    private List<String> statfield = new ArrayList<String>();
    private String mcct;
    /**
     * Stays true until setKeyword is called, and adds "nk=y" to the rendered query while true.
     */
    private boolean isNoKeyWord = true;
    private boolean isGroupByProp = false;

    private List<SearchCondition> subQuery = new ArrayList<SearchCondition>();

}
