/*
 * Base for periodic tasks, holding an interval and a last process time in milliseconds; each
 * subclass defines merge, which takes another Task.
 */
package com.taobao.common.category.util.task;

public abstract class Task {
    private long taskInterval;

    private long lastProcessTime;

    public abstract void merge(Task oldTask);

    public void setTaskInterval(long taskInterval) {
        this.taskInterval = taskInterval;
    }
    
    public long getTaskInterval() {
		return taskInterval;
	}
    
    public void setLastProcessTime(long lastProcessTime) {
		this.lastProcessTime = lastProcessTime;
	}

    public long getLastProcessTime() {
		return lastProcessTime;
	}

    public boolean shouldProcess() {
        long now = System.currentTimeMillis();
        // With last 1000, interval 500 and now 1400, the gap is 400, so this is false; both fields
        // default to zero.
        return (now - lastProcessTime) >= taskInterval;
    }
}
