/*
 * Turns a rule resource name into an SphResource that wraps a reflected Method, and returns null
 * if the name is blank, does not fit the expected pattern, is not aimed at this host's groups, or
 * names a class, method or parameter type that cannot be found. createResource checks the
 * method-type prefix, then getMethod checks the whole string and splits off the protocol part, and
 * isRuleGroupApplyToLocal decides whether the rule's groups include a local one. getMethod0 then
 * separates the class from the method signature, and getParameters loads each parameter type
 * before Spring's ReflectionUtils looks up the method. queryResource uses the group list cached in
 * SphUtil, so it depends on SphUtil.getGroup(JSONObject) having been called.
 */
package com.taobao.common.sentinel.hsf.util;

import com.taobao.common.sentinel.hsf.domain.SphConstants;
import com.taobao.common.sentinel.hsf.domain.SphResEnum;
import com.taobao.common.sentinel.hsf.domain.SphResource;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;
import org.apache.commons.lang.StringUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.log4j.Logger;

public class SphResourceUtil {
	private static Logger log = Logger.getLogger(SphResourceUtil.class);
	/**
	 * Shape of an accepted name: the "method:" prefix, an optional word-and-comma part, "//", a
	 * dotted class name, a colon, a method name and a bracketed list of dotted type names that may
	 * contain commas, square brackets and $.
	 */
	private static final String regular = "^method:[\\w|,]*//[\\w|\\.]+:\\w+\\([\\w|\\.|,|\\[|\\]|\\$]*\\)$"; 

	/**
	 * Creates a method resource if the rule applies to one of the local host groups.
	 * @param resName
	 * @param localGroup
	 * @return the resource, or null
	 */
	public static SphResource createResource(String resName,List<String> localGroup) {
		if(StringUtils.isBlank(resName)){
			return null;
		}
		SphResource resource = null;
		// Names without the METHOD type prefix fall through and return null without any log line,
		// unlike a failed method lookup.
		if(resName.startsWith(SphResEnum.METHOD.getType())){
			Method method = getMethod(resName,localGroup);
			if(method != null){
				resource = new SphResource(method);
			}else{
				log.error(String.format("init method resource error or the method resource is not applies to this host group, method=%s, localGroup=%s",resName,localGroup));
			}
		}
		return resource;

	}
	
	public static SphResource queryResource(String resName){
		if(StringUtils.isBlank(resName)){
			return null;
		}
		return createResource(resName, SphUtil.getGroupList());
	}



	private static Method getMethod(String resName,List<String> localGroupList) {
		if(StringUtils.isBlank(resName)){
			return null;
		}
		// String.matches must match the whole name, so any trailing text after the closing bracket
		// rejects it.
		if(!resName.matches(regular)){
			return null;
		}
		String[] protocolClassArrays = StringUtils.trimToEmpty(resName).split(SphConstants.PROTOCOL_SP);
		// The split must give exactly two parts, so a name with the separator more than once is
		// rejected.
		if(protocolClassArrays == null || protocolClassArrays.length != 2){
			return null;
		}
		//判断 rule是否适用于当前的host,---groups:[]
		String protocol = StringUtils.trimToEmpty(protocolClassArrays[0]);
		String classMethodStr = StringUtils.trimToEmpty(protocolClassArrays[1]);
		// Group filtering runs before any class loading, so a rule meant for other groups never
		// tries to load its classes on this host.
		if(!isRuleGroupApplyToLocal(localGroupList,protocol)){
			return null;
		}
        return getMethod0(resName, classMethodStr);
	}
	
	private static Method getMethod0(String resName,String classMethodStr) {
		String[] classArrays = StringUtils.trimToEmpty(classMethodStr).split(SphConstants.CLASS_METHOD_SP);
		if(classArrays.length != 2){
			return null;
		}
		String classStr = StringUtils.trimToEmpty(classArrays[0]);
		String methodStr = StringUtils.trimToEmpty(classArrays[1]);
		if(StringUtils.isBlank(classStr)||StringUtils.isBlank(methodStr)){
			return null;
		}
		try {
		    // After this split the second part still ends with the closing bracket, and
		    // getParameters strips it.
		    String[] methodArrays = methodStr.split(SphConstants.LEFT_BRACKETS_SP);
		    if(ArrayUtils.isEmpty(methodArrays) || methodArrays.length != 2){
			    return null;
		    }
		    String methodName = StringUtils.trimToNull(methodArrays[0]);
		    String paraStr = StringUtils.trimToEmpty(methodArrays[1]);
		    // If ClassUtils.forName fails, the catch below handles it. If findMethod finds no
		    // method with that name and those types, it returns null, and createResource then logs
		    // an error.
		    return ReflectionUtils.findMethod(ClassUtils.forName(classStr, ClassUtils.getDefaultClassLoader()),methodName,getParameters(paraStr));
		}catch(Throwable e){
			log.error(String.format("get method error, the resName is %s",resName),e);
			return null;
		}
		
	}
	
	/**利用Host Group查询规则**/
	private static boolean isRuleGroupApplyToLocal(List<String> localGroupList, String protocol) {
		String[] protocolGroup = protocol.split(SphConstants.PROTOCOL_GROUP);
		if(protocolGroup == null){
			return false;
		}
		// One part means the rule names no groups, so it applies to every host.
		if(protocolGroup.length == 1){//未制定规则适用于哪些Group情况
			return true;
		}else{
			String groupStr = StringUtils.trimToEmpty(protocolGroup[1]);
			String[] ruleGroups =groupStr.split(SphConstants.GROUP_SP);
			if(ruleGroups == null){
				return false;
			}
			boolean isFound = false ;
			// Returns true at the first rule group found in the local list. An empty local list
			// rejects every rule that names groups.
			for(String str:ruleGroups){
				if(localGroupList.contains(str)){
					isFound =true;
					break;
				}
			}
			return isFound;
		}
	}




	private static Class<?>[] getParameters(String parasStr) throws ClassNotFoundException{
		if(StringUtils.isBlank(parasStr)){
			return new Class[]{};
		}
		//去除 末尾的)
		parasStr = parasStr.substring(0,parasStr.length()-1);
		// The "(" check catches an empty list that kept its opening bracket.
		if(StringUtils.isBlank(parasStr) ||parasStr.equals("(")){
			return new Class[]{};
		}
		String[] paraArrays = parasStr.split(SphConstants.PARAMETERS_SP);
		if(ArrayUtils.isEmpty(paraArrays)){
			return new Class[]{};
		}
		Class<?>[] paraClasses = new Class[paraArrays.length];
		for(int i=0;i<paraArrays.length;i++){
			String para = paraArrays[i];
			// Each type name is loaded with the default class loader. A ClassNotFoundException
			// propagates to the catch in getMethod0, which turns it into a null method.
			paraClasses[i] = ClassUtils.forName(para, ClassUtils.getDefaultClassLoader());
		}		
		return paraClasses;
	}
	
	
}
