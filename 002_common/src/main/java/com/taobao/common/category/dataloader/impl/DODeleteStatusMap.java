/*
 * Static table, filled once at class load, mapping a data-object class name to a three-element
 * rule: status column, comparison mode, marker value. DataLoaderValidCheckerImpl reads it through
 * getDOStatusFieldNames to decide whether a loaded row counts as valid.
 */
package com.taobao.common.category.dataloader.impl;

import com.taobao.common.category.dal.dataobject.CategoryAjustPropertiesDO;
import com.taobao.common.category.dal.dataobject.CmCatTagDO;
import com.taobao.common.category.dal.dataobject.CmsResourceDO;
import com.taobao.common.category.dal.dataobject.CmsUserDO;
import com.taobao.common.category.dal.dataobject.EcardBrandDO;
import com.taobao.common.category.dal.dataobject.EcardCatBrandDO;
import com.taobao.common.category.dal.dataobject.EcardSectionDO;
import com.taobao.common.category.dal.dataobject.RegInfoDO;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <pre>
 * 数据对象标记，在配置文件中，删除状态的标记
 * </pre>
 */
public class DODeleteStatusMap {
	public static final String CONDITIONMARK_EQUAL="equal";
	public static final String CONDITIONMARK_UNEQUAL="unequal";
	/**
	 * A class with no entry has no rule, so the lookup returns null and the checker then treats
	 * its rows as valid.
	 */
	private static final Map<String ,String[]> map = new HashMap<String ,String[]>();
	
	static{
    	map.put(CategoryAjustPropertiesDO.class.getName(), new String[]{"STATUS",CONDITIONMARK_EQUAL,"0"}); 
    	map.put(CmsResourceDO.class.getName(), new String[]{"DELETED",CONDITIONMARK_EQUAL,"0"}); 
    	map.put(CmsUserDO.class.getName(), new String[]{"DELETED",CONDITIONMARK_EQUAL,"0"}); 
    	map.put(CmCatTagDO.class.getName(), new String[]{"STATUS",CONDITIONMARK_EQUAL,"0"});
    	map.put(EcardBrandDO.class.getName(), new String[]{"DELETED",CONDITIONMARK_EQUAL,"0"}); 
    	map.put(EcardCatBrandDO.class.getName(), new String[]{"STATUS",CONDITIONMARK_EQUAL,"0"}); 
    	map.put(EcardSectionDO.class.getName(), new String[]{"STATUS",CONDITIONMARK_EQUAL,"0"}); 
    	// Unlike the entries above, rows of this class pass only when STATUS is "1".
    	map.put(RegInfoDO.class.getName(), new String[]{"STATUS",CONDITIONMARK_EQUAL,"1"}); 
    } 
	public static String[] getDOStatusFieldNames(String doClassName){
		return map.get(doClassName);
	}
	
}
