package com.taobao.common.category.util.task;

/**
 * Implementations receive one keyed task per call and return a boolean outcome.
 */
public interface TaskProcessor {
    /**
     * @param key
     *            process task key
     * @param task
     *            added process task
     */
    public boolean process(String key, Task task);
}
