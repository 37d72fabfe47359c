/*
 * Static helpers that split ZooKeeper node paths on ZNodeConstant.SPLIT_MARK_NODENAME, which
 * String.split treats as a regex, and pick segments by index: segment 4 alone, or segments 3 and 4
 * as a pair. Null or blank input returns null rather than throwing, while a path with fewer than
 * five segments throws NodeMarshallException with the path in the message. getIpInfo instead cuts
 * a socket-address string down to its host part.
 */
package com.taobao.common.category.zk.util;

import com.taobao.common.category.config.ZNodeConstant;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NorminateUtil {
	static Log log = LogFactory.getLog(NorminateUtil.class);

	public static String norminateCatServerIP(String serverrIPZNodePath)
			throws NodeMarshallException {

		if (null == serverrIPZNodePath || serverrIPZNodePath.trim().isEmpty()) {
			return null;
		}

		String[] values = serverrIPZNodePath.split(ZNodeConstant.SPLIT_MARK_NODENAME);

		// Five segments are needed because index 4 is read; split drops trailing empty segments,
		// so a path ending in separators can fail this check.
		if (values.length < 5) {
			throw new NodeMarshallException(
					"norminateCatServerIP exception, serverIPNodeName is not valid, serverIPNodeName = "
							+ serverrIPZNodePath);
		}

		return values[4];
	}

	public static String getIpInfo(String iosessionAdderess) {
		String ipStr = iosessionAdderess;
		// Drops the first character and everything from the first colon on, so "/host:port" gives
		// "host"; a string with no colon comes back unchanged, and null throws
		// NullPointerException.
		if (ipStr.indexOf(":") != -1) {
			ipStr = ipStr.substring(1, ipStr.indexOf(":"));
		}
		return ipStr;
	}

	public static String[] norminateClientIP(String clientIPNodeName)
			throws NodeMarshallException {

		if (null == clientIPNodeName || clientIPNodeName.trim().isEmpty()) {
			return null;
		}

		String[] values = clientIPNodeName.split(ZNodeConstant.SPLIT_MARK_NODENAME);
		if (values.length < 5) {
			throw new NodeMarshallException(
					"norminateClientIP exception, clientIPNodeName is not valid, clientIPNodeName = "
							+ clientIPNodeName);
		}
		// Returns segments 3 and 4 in that order; norminateBONameAndClientIP reads the same two
		// positions.
		String[] valuesReturn = new String[2];
		valuesReturn[0] = values[3];
		valuesReturn[1] = values[4];

		return valuesReturn;
	}

	/**
	 * @param boNodeName
	 *            bo znode path
	 * @return string array of boname and subscribe ip
	 * @throws NodeMarshallException
	 */

	public static String[] norminateBONameAndClientIP(String boNodeName)
			throws NodeMarshallException {
		if (null == boNodeName || boNodeName.trim().isEmpty()) {
			return null;
		}

		String[] values = boNodeName.split(ZNodeConstant.SPLIT_MARK_NODENAME);
		if (values.length < 5) {
			throw new NodeMarshallException(
					"norminateBONameAndClientIP exception, boNodeName is not valid, boNodeName = "
							+ boNodeName);
		}
		String[] valuesReturn = new String[2];
		valuesReturn[0] = values[3];
		valuesReturn[1] = values[4];

		return valuesReturn;
	}

	/**
	 * 从bo的znode名称获取client ip
	 * 
	 * @param boNodeName
	 *            bo znode path
	 * @return string of client ip
	 * @throws NodeMarshallException
	 */
	public static String norminateClientIPFromBONodeName(String boNodeName)
			throws NodeMarshallException {
		if (null == boNodeName || boNodeName.trim().isEmpty()) {
			return null;
		}

		String[] values = boNodeName.split(ZNodeConstant.SPLIT_MARK_NODENAME);
		// The client IP follows the BO name, as in norminateBONameAndClientIP.
		if (values.length < 5) {
			throw new NodeMarshallException(
					"norminateBOName exception, boNodeName is not valid, boNodeName = "
							+ boNodeName);
		}
		return values[4];
	}
}
