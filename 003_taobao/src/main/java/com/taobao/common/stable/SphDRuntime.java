/*
 * Keeps the runtime registry of named Sph instances in the inherited SphMap and keeps it in step
 * with a properties file. init loads the file and updates existing entries in place or registers
 * new StSph or CtSph ones; write stores every entry back in the same four-field form. Both methods
 * hold one shared lock, so a load and a store never interleave. setProperty can set CONF_KEY to
 * change the file used when no path is passed.
 */
package com.taobao.common.stable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * 运行态SPH
 * 
 */
public class SphDRuntime extends SphD {

	private static Logger log = Logger.getLogger(SphDRuntime.class);

	public static String CONF_KEY = "conf";

	/**
	 * get all of the module's sph
	 */
	public static Map<String, Sph> getAllSphs() {
		// Returns the shared map itself, not a copy, so SphMonitor and other callers see later
		// puts.
		return SphMap;
	}

	/**
	 * put sph to SphMap
	 * 
	 * @param key
	 * @param ctsph
	 */
	public static void put(String key, Sph ctsph) {
		// Keys are normalised before storing; for example a.b/c?d is stored as a_b_c_d.
		key = replaceKeyWord(key);
		getAllSphs().put(key, ctsph);
	}

	/**
	 * url map to key,replace the keywords '.', '?', ':' and '/' with '_'
	 * 
	 * @param key
	 *            origin ctsph key
	 */
	static String replaceKeyWord(String key) {
		key = key.replace('.', '_');
		key = key.replace('?', '_');
		key = key.replace(':', '_');
		key = key.replace('/', '_');
		return key;
	}

	private static String comments = "KEY=COUNT_VALVE,LOW_COUNT_VALVE,AVG_ELAPSED,VALVE_TYPE\nCOUNT_VALVE:计数阀值\nLOW_COUNT_VALVE:最低计数阀值,和平均时间阀值一起作用\nAVG_ELAPSED:平均时间阀值\nVALVE_TYPE:0=计数阀值 2=计数阀值结合平均时间阀值";

	private static ReentrantLock lock = new ReentrantLock();

	private static Properties properties = new Properties();

	/**
	 * These are settings, not Sph entries; the shown code looks up only CONF_KEY.
	 */
	public static void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/**
	 * 初始化CtSphs
	 * 
	 * @param filePath
	 *            配置文件路径
	 */
	public static void init(String filePath) {
		// A null path falls back first to the conf property, then to SphCons.DEFAULT_CONF_PATH.
		if (filePath == null) {
			filePath = properties.getProperty(CONF_KEY, SphCons.DEFAULT_CONF_PATH);
		}
		File conf = null;
		if (filePath != null) {
			conf = new File(filePath);
		}
		if (conf.isFile()) {
			InputStream ios = null;
			try {
				lock.lock();

				ios = new FileInputStream(conf);
				// This local Properties shadows the static settings, so file entries never mix
				// with them.
				Properties properties = new Properties();
				properties.load(ios);
				Set<Map.Entry<Object, Object>> sets = properties.entrySet();
				for (Map.Entry<Object, Object> entry : sets) {
					String key = (String) entry.getKey();
					String value = (String) entry.getValue();
					try {
						// Each value needs four comma-separated integers; for example
						// 150,20,3100,2 gives count valve 150, low count valve 20, average elapsed
						// valve 3100 and type code 2, which is count plus average time.
						String args[] = value.split(",");

						int defaultCountValve = Integer.parseInt(args[0].trim());

						int lowCountValve = Integer.parseInt(args[1].trim());

						int avgElpasedValve = Integer.parseInt(args[2].trim());

						int vt = Integer.parseInt(args[3].trim());

						// A switch-type line sets only the count valve of an StSph; any other type
						// updates all four settings of a CtSph. If the key already holds an object
						// of the other class, the cast fails and the line is logged as bad.
						if (ValveType.SWITCH_TYPE == ValveType.getValveType(vt)) {
							StSph sph = (StSph) get(key);
							if (sph != null) {
								sph.setDefaultCountValve(defaultCountValve);
							} else {
								sph = new StSph(defaultCountValve);
								put(key, sph);
							}

						} else {
							CtSph sph = (CtSph) get(key);
							if (sph != null) {
								sph.setDefaultCountValve(defaultCountValve);
								sph.setAvgElapsedValve(avgElpasedValve);
								sph.setLowCountValve(lowCountValve);
								sph.setValveType(ValveType.getValveType(vt));
							} else {
								sph = new CtSph(defaultCountValve, avgElpasedValve, lowCountValve, ValveType.getValveType(vt));
								put(key, sph);
							}
						}
					} catch (RuntimeException e) { // a bad line is skipped, the others still load
						log.error("bad line " + key + "=" + value, e);
					}
				}

			} catch (IOException e) {
				log.error(e, e);
			} finally {
				try {
					if (ios != null) {
						ios.close();
					}
				} catch (IOException ex) {
					log.error(ex, ex);
				}
				// Unlocking in finally frees the lock even when reading the file fails.
				lock.unlock();
			}
		} else {
			// When the file is missing, the Sphs already registered stay unchanged.
			log.info("init sswitch.conf failed:" + filePath + ", use runtime config!");
		}
	}

	/**
	 * 配置文件回写
	 */
	public static void write(String filePath) {
		File conf = null;
		if (filePath != null) {
			conf = new File(filePath);
		} else {
			conf = new File(properties.getProperty(CONF_KEY, SphCons.DEFAULT_CONF_PATH));
		}
		FileOutputStream fos = null;
		try {
			lock.lock();
			Properties properties = new Properties();
			Map<String, Sph> ctsphMap = getAllSphs();
			Set<Map.Entry<String, Sph>> sets = ctsphMap.entrySet();
			for (Map.Entry<String, Sph> entry : sets) {
				String key = entry.getKey();
				// Each entry is cast to CtSph, which StSph extends, so switches are written in the
				// same four-field form as the others.
				CtSph sph = (CtSph) entry.getValue();
				properties.put(key, sph.getDefaultCountValve() + "," + sph.getLowCountValve() + "," + sph.getAvgElpasedValve() + ","
						+ sph.getValveType().getIntValue());
			}
			// the file is opened, and so emptied, only once every entry is ready
			fos = new FileOutputStream(conf);
			// The values are written through a GBK writer, with the format description as the
			// header comment.
			OutputStreamWriter writer = new OutputStreamWriter(fos, "GBK");
			properties.store(writer, comments);
		} catch (Exception e) {
			log.error(e, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
				log.error(ex, ex);
			}
			lock.unlock();
		}
	}

	public static void main(String[] args) {
		// Prints the normalised key for a sample URL.
		System.out.println(replaceKeyWord("http://search.internal.example:2088/bin/search?auction"));
	}
}
