/*
 * Writes periodic monitor tables to a dedicated log4j logger whose daily-rolling file lives under
 * the user's home directory, set up once in the static block. doLog receives Sph counters per
 * resource and request and makes two passes over them: the first finds the widest value in each
 * column and stores average costs in a map, and the second writes padded, tab-separated rows. The
 * second pass also resets the pass, effect and cost counters of every Sph it prints, while QPS and
 * thread counts are printed but not reset. All rows go out in one log call, after a header naming
 * the pool type and the time of day.
 */
package com.taobao.common.sentinel.hsf.util.log;

import com.taobao.common.sentinel.hsf.domain.Sph;
import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphRequest;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import com.taobao.common.sentinel.hsf.util.MethodUtil;
import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class MonitorLogUtil {
	private static final String GBK = "GBK";
	/**
	 * The quoted '.' puts a dot before the date in rolled file names, and the day-level pattern
	 * makes the file roll once a day.
	 */
	private static final String YYYY_MM_DD = "'.'yyyy-MM-dd";
	/**
	 * The "%m" layout writes only the message with no line break, so doLog adds LINE_SPLIT itself.
	 */
	private static final String M_N = "%m";
	private static Logger sphLog = Logger.getLogger("sphMonitorLog");
	private final static String DIR_NAME = "logs"+File.separator+"sentinel" ;
	private final static String FILE_NAME = "sph-hsf-monitor.log";
	private final static String USER_HOME = "user.home";
	private final static String DEFAULT_LOG_HEADER = " ----------------Sentinel %s Monitor %s-------------------------";

	private final static String REQ_NAME = "reqName";
	private final static String RESOURCE_NAME = "resourceName";
	private final static String COST = "cost";
	private final static String QPS = "qps";
	private final static String THREAD_CNT = "thread";
	private final static String PASS_CNT= "passCnt";
	private final static String EFFECT_CNT= "failCnt";


	/**
	 * Each %s is filled with spaces so every header name is padded to its column's width.
	 */
	private final static String ITEM_COLUMN_HEADER = RESOURCE_NAME+"%s"+"\t" +
			                                         REQ_NAME+"%s"+"\t" +
			                                         COST+"%s"+"\t" +
			                                         QPS+"%s"+"\t" +
			                                         THREAD_CNT+"%s"+"\t" + 
			                                         PASS_CNT+"%s"+"\t"+
			                                         EFFECT_CNT+"%s";

	static {
		final PatternLayout layout = new PatternLayout(M_N);
		String userHome= System.getProperty(USER_HOME);
		// Adds a trailing separator if missing, so the directory name is not glued to the home
		// path.
		if(!userHome.endsWith(File.separator)){
			userHome += File.separator;
		}
		String path = userHome+DIR_NAME+File.separator;
		File dir = new File(path);
		if(!dir.exists()){
			dir.mkdirs();
		}
		final String fileName=path  + FILE_NAME;
		FileAppender appender = null;
		try {
			// If the appender cannot be created, the stack trace is printed and the logger keeps
			// whatever appenders it already had.
			appender = new DailyRollingFileAppender(layout, fileName, YYYY_MM_DD);
			appender.setAppend(true);
			appender.setEncoding(GBK);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		if (appender != null) {
			// Removing the other appenders first makes this file the logger's only output.
			sphLog.removeAllAppenders();
			sphLog.addAppender(appender);
		}
		sphLog.setLevel(Level.INFO);
		// Turning additivity off keeps monitor lines out of the parent loggers' output.
		sphLog.setAdditivity(false);
	}

	public static void doLog(Map<SphResource,Map<SphRequest,Sph>> sphMap,String poolType){
		// An empty map writes nothing and resets no counters.
		if(sphMap.size() == 0){
			return ;
		}
		StringBuilder sb = new StringBuilder();

		//统计最大列表长度
		int maxReqNameLength = REQ_NAME.length();
		int maxResourceNameLength = RESOURCE_NAME.length();
		int maxCostLength = COST.length();
		int maxQpsLength = QPS.length();
		int maxThreadCntLength = THREAD_CNT.length();
		int maxPassCntLength = PASS_CNT.length();
		int maxEffectCntLength = EFFECT_CNT.length();



		// getAvgCost fills costMap in the first pass, so the second pass prints the same averages
		// it measured.
		Map<Sph,Long> costMap = new HashMap<Sph, Long>();
		for(SphResource sphResource:sphMap.keySet()){
			String resourceName = MethodUtil.getResourceName(sphResource);
			maxResourceNameLength = Math.max(maxResourceNameLength, resourceName.length());
			for(Map.Entry<SphRequest, Sph> entry:sphMap.get(sphResource).entrySet()){
				maxReqNameLength = Math.max(maxReqNameLength, entry.getKey().toString().length());
				maxCostLength = Math.max(maxCostLength, (getAvgCost(entry.getValue(),costMap)+"").length());
				maxQpsLength = Math.max(maxQpsLength, (entry.getValue().getQpsCount()+"").length());
				maxThreadCntLength = Math.max(maxThreadCntLength, (entry.getValue().getCount()+"").length());
				maxPassCntLength = Math.max(maxPassCntLength, (entry.getValue().getPassCount()+"").length());
				maxEffectCntLength = Math.max(maxEffectCntLength, (entry.getValue().getEffectCount()+"").length());
			}
		}
		//输出详细的追踪日志
		for(SphResource sphResource:sphMap.keySet()){
			String resource = MethodUtil.getResourceName(sphResource);
			for(Map.Entry<SphRequest, Sph> entry:sphMap.get(sphResource).entrySet()){
				String request = entry.getKey().toString();
				int qps = entry.getValue().getQpsCount();
				// A missing entry counts as zero cost.
				long cost = costMap.get(entry.getValue()) == null?0L:costMap.get(entry.getValue());
				int threadCnt = entry.getValue().getCount();
				int effectCnt = entry.getValue().getEffectCount();
				int passCnt = entry.getValue().getPassCount();
				formatValue(sb,resource,maxResourceNameLength);
				formatValue(sb,request,maxReqNameLength);
				formatValue(sb,cost+"",maxCostLength);
				formatValue(sb,qps+"",maxQpsLength);
				formatValue(sb,threadCnt+"",maxThreadCntLength);
				formatValue(sb,passCnt+"",maxPassCntLength);
				formatValue(sb,effectCnt+"",maxEffectCntLength);
				sb.append(SphConstants.LINE_SPLIT);
				//数据清0
				entry.getValue().setEffectCount(0);
				entry.getValue().setPassCount(0);
				entry.getValue().setCostTime(0L);
			}
		}
		if(StringUtils.isBlank(sb.toString())){
			return ;
		}
	

		// Only the time of day goes into the header; the daily file roll separates dates.
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
		String time = sf.format(Calendar.getInstance().getTime());
		String defaultLogHeader = String.format(DEFAULT_LOG_HEADER,poolType,time)+SphConstants.LINE_SPLIT;
		String finalItemHeader = String.format(ITEM_COLUMN_HEADER+SphConstants.LINE_SPLIT,
				getSpaceStrByCount(maxResourceNameLength-RESOURCE_NAME.length()),
				getSpaceStrByCount(maxReqNameLength-REQ_NAME.length()),
				getSpaceStrByCount(maxCostLength-COST.length()),
				getSpaceStrByCount(maxQpsLength-QPS.length()),
				getSpaceStrByCount(maxThreadCntLength-THREAD_CNT.length()),
				getSpaceStrByCount(maxPassCntLength-PASS_CNT.length()),
				getSpaceStrByCount(maxEffectCntLength-EFFECT_CNT.length())
		);

		sphLog.info(defaultLogHeader+finalItemHeader+sb.toString());
	
	}
	
	private static void formatValue(StringBuilder sb,String value,int maxValueLength){
        // For example, value "12" with width 5 becomes "12", three spaces and a tab.
        sb.append(value).append(getSpaceStrByCount(maxValueLength-value.length())).append("\t");
	}

	/**
	 * Returns an empty string for a count of zero or less, so a value at or above the column width
	 * gets no padding.
	 */
	private static String getSpaceStrByCount(int count){
		if(count > 0){
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<count;i++){
				sb.append(" ");
			}
			return sb.toString();
		}
		return "";
	}
	
	/**
	 * 获取平均响应时间
	 * @param sph
	 * @param costMap
	 * @return
	 */
	private static long getAvgCost(Sph sph,Map<Sph,Long> costMap){
		// Zero passes returns 0 instead of dividing by zero, and still records 0 for the second
		// pass.
		if(sph.getPassCount() == 0){
			costMap.put(sph, 0L);
			return 0L;
		}
      // Integer division truncates: a cost of 250 over 3 passes gives 83.
      long avgCost = sph.getCostTime()/sph.getPassCount();
      costMap.put(sph, avgCost);
      return avgCost;
	}
}
