/*
 * Turns a resource name string into an SphResource when it applies to this host. The prefix picks
 * the kind: method, diy or local. Each kind splits the name on the protocol separator, checks any
 * group list in the protocol part against the host's groups, and then builds the resource from a
 * reflected Method, the diy key, or the local type string. A null return means the name is blank,
 * badly formed, has an unknown prefix, or targets groups this host is not in.
 */
package com.taobao.common.flow.util;

import com.taobao.common.flow.domain.SphConstants;
import com.taobao.common.flow.domain.SphResEnum;
import com.taobao.common.flow.domain.SphResource;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 根据resource的protocolKey生成相应的resource对象
 */
public class SphResourceUtil {
	private static Logger log = Logger.getLogger(SphResourceUtil.class);
	/**
	 * A method name must be the method prefix and an optional group list of word characters and
	 * commas, then two slashes, a dotted class name, a colon, a method name and a parenthesised,
	 * comma-separated list of dotted parameter types.
	 */
	private static final String REGULER_METHOD = "^method:[\\w|,]*//[\\w|\\.]+:\\w+\\([\\w|\\.|,]*\\)$";

	/**
	 * 根据resource的协议生成相应的resource对象
	 * 
	 * @param resName
	 * @param localGroup
	 */
	public static SphResource createResource(String resName, List<String> localGroup) {
		// Prefixes are tested in order: method, then diy, then local. A name matching none of them
		// returns null without logging.
		if (StringUtils.isBlank(resName))
			return null;
		SphResource resource = null;
		if (resName.startsWith(SphResEnum.METHOD.getType())) {// 限流方法
			Method method = getMethod(resName, localGroup);
			if (method != null)
				resource = new SphResource(method);
			else
				log.error(String.format("init method resource error or the method resource is not applies to this host" +
						" group, method=%s, localGroup=%s", resName, localGroup));
		} else if (resName.startsWith(SphResEnum.DIY.getType())) {// diy关键字
			String diyKey = getDiyKey(resName, localGroup);
			if (StringUtils.isNotBlank(diyKey))
				resource = new SphResource(diyKey);
			else
				log.error(String.format("init diyKey resource error or the diyKey resource is not applies to this host" +
						" group, diyKey=%s, localGroup=%s", resName, localGroup));
		} else if (resName.startsWith(SphResEnum.LOCAL.getType())) {// 限制整机
			if (isResourceOk(resName, localGroup)) {
				// Every accepted local rule maps to the same resource, the local type string
				// itself, so all of them share one key.
				resource = new SphResource(SphResEnum.LOCAL.getType());
			} else
				log.error(String.format("init local resource error or the local resource is not applies to this host" +
						" group, local=%s, localGroup=%s", resName, localGroup));
		}
		return resource;
	}

	/**
	 * A local rule must have no part after the protocol separator; any split into more than one
	 * piece is refused.
	 */
	private static boolean isResourceOk(String resName, List<String> localGroupList) {
		if (StringUtils.isBlank(resName)) {
			return false;
		}
		String protocol;
		String[] protocolArrays = StringUtils.trimToEmpty(resName).split(SphConstants.PROTOCOL_SP);
		if (protocolArrays != null && protocolArrays.length == 1) {
			protocol = StringUtils.trimToEmpty(protocolArrays[0]);
		} else {
			return false;
		}

		if (!isRuleGroupApplyToLocal(localGroupList, protocol)) {
			return false;
		}
		return true;
	}

	/**
	 * A diy rule needs exactly two parts. A blank key is trimmed to null, which createResource
	 * then logs as an error.
	 */
	private static String getDiyKey(String resName, List<String> localGroupList) {
		if (StringUtils.isBlank(resName)) {
			return null;
		}
		String protocol;
		String diyKey;
		String[] protocolArrays = StringUtils.trimToEmpty(resName).split(SphConstants.PROTOCOL_SP);
		if (protocolArrays != null && protocolArrays.length == 2) {
			protocol = StringUtils.trimToEmpty(protocolArrays[0]);
			diyKey = StringUtils.trimToNull(protocolArrays[1]);
		} else {
			return null;
		}

		if (!isRuleGroupApplyToLocal(localGroupList, protocol)) {
			return null;
		}
		return diyKey;
	}

	public static SphResource queryResource(String resName) {
		if (StringUtils.isBlank(resName)) {
			return null;
		}
		// Uses the group list that SphUtil.getGroup last stored; before that has run the list is
		// empty, so any rule restricted to groups is rejected.
		return createResource(resName, SphUtil.getGroupList());
	}

	/**
	 * The regex check runs first, so the later splits only ever see names of the expected shape.
	 * Any failure to load a class, including a parameter class, is logged and gives null.
	 */
	private static Method getMethod(String resName, List<String> localGroupList) {
		if (StringUtils.isBlank(resName) || !resName.matches(REGULER_METHOD)) {
			return null;
		}
		String[] protocolClassArrays = StringUtils.trimToEmpty(resName).split(SphConstants.PROTOCOL_SP);
		if (protocolClassArrays == null || protocolClassArrays.length != 2) {
			return null;
		}
		String protocol = StringUtils.trimToEmpty(protocolClassArrays[0]);
		String classMethodStr = StringUtils.trimToEmpty(protocolClassArrays[1]);

		if (!isRuleGroupApplyToLocal(localGroupList, protocol)) {
			return null;
		}

		// The class name and the method signature are split apart here, and the signature is then
		// split once more at its opening bracket.
		String[] classArrays = StringUtils.trimToEmpty(classMethodStr).split(SphConstants.CLASS_METHOD_SP);
		if (classArrays.length != 2) {
			return null;
		}
		String classStr = StringUtils.trimToEmpty(classArrays[0]);
		String methodStr = StringUtils.trimToEmpty(classArrays[1]);

		if (StringUtils.isBlank(classStr) || StringUtils.isBlank(methodStr)) {
			return null;
		}

		try {
			String[] methodArrays = methodStr.split(SphConstants.LEFT_BRACKETS_SP);
			if (ArrayUtils.isEmpty(methodArrays) || methodArrays.length != 2) {
				return null;
			}
			String methodName = StringUtils.trimToNull(methodArrays[0]);
			String paraStr = StringUtils.trimToEmpty(methodArrays[1]);
			// With null parameter types, Spring's findMethod matches on the name alone and returns
			// the first such method it finds on the class or its superclasses.
			return ReflectionUtils.findMethod(
					ClassUtils.forName(classStr, ClassUtils.getDefaultClassLoader()),
					methodName,
					getParameters(paraStr));
		} catch (Throwable e) {
			log.error(String.format("get method error, the resName is %s", resName), e);
		}

		return null;
	}

	/**
	 * With no group marker in the protocol the rule applies to every host; otherwise at least one
	 * listed group must be among this host's groups.
	 */
	private static boolean isRuleGroupApplyToLocal(List<String> localGroupList, String protocol) {
		String[] protocolGroup = protocol.split(SphConstants.PROTOCOL_GROUP);
		if (protocolGroup == null) {
			return false;
		} else if (protocolGroup.length == 1) {
			return true;
		}
		String groupStr = StringUtils.trimToEmpty(protocolGroup[1]);

		String[] ruleGroups = groupStr.split(SphConstants.GROUP_SP);
		if (ruleGroups == null) {
			return false;
		}
		boolean isFound = false;

		// One shared group is enough; the search stops at the first match.
		for (String ruleGroup : ruleGroups) {
			if (localGroupList.contains(ruleGroup)) {
				isFound = true;
				break;
			}
		}

		return isFound;
	}

	/**
	 * Returns null for an empty parameter list, which tells findMethod to match on the method name
	 * alone.
	 */
	private static Class<?>[] getParameters(String parasStr) throws ClassNotFoundException {
		if (StringUtils.isBlank(parasStr))
			return null;
		// Drops the final character, which the pattern guarantees is the closing parenthesis, so
		// "java.lang.String)" becomes "java.lang.String".
		parasStr = parasStr.substring(0, parasStr.length() - 1);
		if (StringUtils.isBlank(parasStr))
			return null;
		String[] paraArrays = parasStr.split(SphConstants.PARAMETERS_SP);
		if (ArrayUtils.isEmpty(paraArrays))
			return null;
		Class<?>[] paraClasses = new Class[paraArrays.length];
		for (int i = 0; i < paraArrays.length; i++) {
			String para = paraArrays[i];
			paraClasses[i] = ClassUtils.forName(para, ClassUtils.getDefaultClassLoader());
		}
		return paraClasses;
	}

}
