/*
 * Sets up a dedicated log4j logger once, when the class loads, and offers a single info call to
 * write to it. Each message goes verbatim to a file under the user's home that rolls over daily.
 */
package com.taobao.common.sentinel.hsf.util.log;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 每分钟拦截汇总日志：~/logs/sentinel/sph-hsf-summary.log，GBK，按天滚动
 */
public class SummLogUtil {

	private static Logger summLog = Logger.getLogger("sphSummaryLog");

	static {
		String path = System.getProperty("user.home");
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		path += "logs" + File.separator + "sentinel" + File.separator;
		new File(path).mkdirs();
		FileAppender appender = null;
		try {
			// The %m pattern writes only the message, with no timestamp or line break, so callers
			// must add their own newline.
			appender = new DailyRollingFileAppender(new PatternLayout("%m"), path + "sph-hsf-summary.log", "'.'yyyy-MM-dd");
			appender.setAppend(true);
			appender.setEncoding("GBK");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the appender couldn't be built, the logger keeps its previous appenders but still
		// gets the level and additivity below.
		if (appender != null) {
			summLog.removeAllAppenders();
			summLog.addAppender(appender);
		}
		summLog.setLevel(Level.INFO);
		// With additivity off, these lines stay out of the parent loggers' output.
		summLog.setAdditivity(false);
	}

	public static void info(String s) {
		summLog.info(s);
	}
}
