/*
 * Decides whether a loaded row is kept by applying the rule registered in DODeleteStatusMap. A
 * missing rule, an unmatched column or a blank value all yield true.
 */
package com.taobao.common.category.dataloader.impl;

import com.taobao.common.category.dataloader.DataLoaderValidChecker;

public class DataLoaderValidCheckerImpl  implements DataLoaderValidChecker{

	public DataLoaderValidCheckerImpl(){
	}
	
	@Override
	public boolean isValid(String doClassName, String[] fieldNames,
			String[] pkValues) {
		String[] statusFieldNames=DODeleteStatusMap.getDOStatusFieldNames(doClassName);
		if(null==statusFieldNames||statusFieldNames.length!=3)
			return true;
		String dbFieldName=statusFieldNames[0];
		String conditionMark=statusFieldNames[1];
		String mark=statusFieldNames[2];
		if(null==dbFieldName||dbFieldName.trim().isEmpty()||null==mark||mark.trim().isEmpty())
			return true;
		int index=-1;//获取状态字段的位置
		// Names match case-insensitively after trimming, so " status" matches "STATUS", and
		// pkValues is read at the matched position.
		for(int i=0;i<fieldNames.length;i++){
			if(fieldNames[i].trim().equalsIgnoreCase(dbFieldName.trim())){
				index=i; break;
			}
		}
		if(index<0) return true;//没有找到对应的字段名,证明这一行没有要匹配的状态字段
		if(pkValues.length-1 <index) return true;
		String data=pkValues[index];
		if(null==data||data.trim().isEmpty()) return true;
		// In equal mode the row is valid only if its value equals the marker, e.g. "0" passes and
		// "1" fails; unequal mode inverts this.
		if(conditionMark.equals(DODeleteStatusMap.CONDITIONMARK_EQUAL))
		{
			if(data.trim().equals(mark.trim()))
				return true;
			else
				return false;
		}else if(conditionMark.equals(DODeleteStatusMap.CONDITIONMARK_UNEQUAL)){
			if(data.trim().equals(mark.trim())) //无效数据
				return false;
			else
				return true;
		}
		
		return true;
	}

}
