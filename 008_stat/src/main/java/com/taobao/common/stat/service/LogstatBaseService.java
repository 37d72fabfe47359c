package com.taobao.common.stat.service;

import com.taobao.common.stat.Keys;

import java.util.Calendar;

/**
 * <b>LogsStat 统计器</b>的基础接口，用于表示是一个标准的 LogsStat 实现类
 */
public interface LogstatBaseService {

    /**
     * 获取指定时间内的相关数值
     * 
     * @param keysObject
     * @param interfaceName
     * @param date
     * @param dayCount
     * @return 每天的数值
     */
    public long[] getValueByDays(Keys keysObject, String interfaceName, Calendar date, int dayCount);
}
