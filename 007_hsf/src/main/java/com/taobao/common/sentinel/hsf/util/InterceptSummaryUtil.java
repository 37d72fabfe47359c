/*
 * Keeps counts of blocked calls keyed by type, request and resource name, and a scheduled task
 * writes them as a table to the summary log. Pools call addSphCount on each block. The task starts
 * when the class loads, runs at once and then every MONITOR_ON_MIN_TIME seconds. Each run reports
 * every positive count and subtracts what it reported.
 */
package com.taobao.common.sentinel.hsf.util;

import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphParameter;
import com.taobao.common.sentinel.hsf.util.log.SummLogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计拦截信息
 */
public class InterceptSummaryUtil {

    private static final String DEFAULT_LOG_HEADER = "------------------ Sentinel Summary %s Block Info ---------------------------";

    public static final String LOG_SP = "||";

    /**
     * Read only once, by the static initializer when it schedules the task, so changing it
     * afterwards does not change the period.
     */
    public static volatile int MONITOR_ON_MIN_TIME = 60;

    /**
     * 拦截统计
     * key：sphType||request||resourceName
     */
    public static final Map<String, AtomicLong> sphMonitorMap = new ConcurrentHashMap<String, AtomicLong>();

    static {


        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        pool.scheduleAtFixedRate(new Runnable() {
            public void run() {
                writeSphMonitor();
            }
        }, 0, MONITOR_ON_MIN_TIME, TimeUnit.SECONDS);
    }

    private static void writeSphMonitor() {

        boolean print = false;
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        String time = sf.format(Calendar.getInstance().getTime());

        StringBuilder sb = new StringBuilder();
        sb.append(String.format(DEFAULT_LOG_HEADER, time));
        sb.append(SphConstants.LINE_SPLIT);
        sb.append(String.format("%-50s", "resourceName"));
        sb.append(String.format("%30s", "BlockCount"));
        sb.append(SphConstants.LINE_SPLIT);

        Set<Map.Entry<String, AtomicLong>> qpsEntrySet = sphMonitorMap.entrySet();
        for (Map.Entry<String, AtomicLong> entry : qpsEntrySet) {
            AtomicLong value = entry.getValue();
            long count = value.get();
            if (value != null && count > 0) {
                print = true;
                sb.append(String.format("%-50s", entry.getKey()));
                sb.append(String.format("%30s", count));
                // Subtracting the value that was read, instead of zeroing, keeps increments made
                // after get: if 5 is read and 2 more arrive, 2 carry into the next period.
                value.getAndAdd(0 - count); //数据清零
            }
            // A line break is added for every key, including zero-count ones. The table is logged
            // only if some count was positive.
            sb.append(SphConstants.LINE_SPLIT);
        }

        if (print) {
            SummLogUtil.info(sb.toString());
        }

    }


    public static void addSphCount(SphParameter parameter) {
        // key
        String resourceName = parameter.getSphEnum().getType() + LOG_SP + parameter
            .getRequest().getRequest() + LOG_SP + MethodUtil.getResourceName(parameter.getResource());
        AtomicLong countRef = sphMonitorMap.get(resourceName);
        if (countRef == null) {
            // putIfAbsent followed by get makes concurrent first blocks for one key share a single
            // counter.
            sphMonitorMap.putIfAbsent(resourceName, new AtomicLong());
            countRef = sphMonitorMap.get(resourceName);
        }
        countRef.incrementAndGet(); //增加


    }


}
