/*
 * Management interface that reports task information as one string.
 */
package com.taobao.common.category.util.task;

public interface TaskManagerMBean {
    public String getTaskInfos();
}
