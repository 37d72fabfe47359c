/*
 * Sets up, once when the class loads, a dedicated log4j logger named sphlog that writes INFO and
 * above to logs/sph.log under the user's home directory, rolls the file daily and encodes it in
 * GBK; callers log through info or take the logger from getLogger.
 */
package com.taobao.common.stable;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogUtil {
	private static final String GBK = "GBK";

	/**
	 * The date pattern for rolled files has a quoted dot, which is written literally, so a past
	 * day's file is renamed sph.log followed by a dot and that day.
	 */
	private static final String YYYY_MM_DD = "'.'yyyy-MM-dd";

	/**
	 * The minutes use a single m, so they are not zero-padded.
	 */
	private static final String M_N = "%d{dd HH:m:ss} %m%n";

	private static Logger sphLog = Logger.getLogger("sphlog");

	private static final String DIR_NAME = "logs";

	private static final String FILE_NAME = "sph.log";

	private static final String USER_HOME = "user.home";

	static {
		PatternLayout layout = new PatternLayout(M_N);
		String path = System.getProperty(USER_HOME);
		// The separator is added only when the home path lacks one, so the joined path never has a
		// doubled separator.
		if (!path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		path = path + DIR_NAME + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path = path + FILE_NAME;
		FileAppender appender = null;
		try {
			// If building the appender throws, appender stays null and the logger keeps whatever
			// appenders it already had.
			appender = new DailyRollingFileAppender(layout, path, YYYY_MM_DD);
			appender.setAppend(true);
			appender.setEncoding(GBK);
			appender.activateOptions(); // reopens sph.log in GBK
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (appender != null) {
			sphLog.removeAllAppenders();
			sphLog.addAppender((Appender) appender);
		}
		sphLog.setLevel(Level.INFO);
		// With additivity off, these lines stay out of the root logger's appenders.
		sphLog.setAdditivity(false);
	}

	public static void info(String s) {
		sphLog.info(s);
	}

	public static Logger getLogger() {
		return sphLog;
	}

	public static void main(String[] args) {
		info("sdfsfd");
	}
}
