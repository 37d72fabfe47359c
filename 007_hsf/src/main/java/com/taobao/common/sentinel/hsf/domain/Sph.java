/*
 * Counts calls to one protected resource and enforces two limits on them: how many may run at once
 * and how many may start within the current QPS window. A caller pairs entry, which admits or
 * refuses the call, with release, which frees the concurrency slot and adds the elapsed time to
 * costTime. entryNoIntercept counts a call without checking either limit. The counters are atomic
 * so threads can share one instance, and qpsCount only falls when setQpsCount resets it.
 */
package com.taobao.common.sentinel.hsf.domain;

import com.taobao.common.sentinel.hsf.util.ThreadLevelStoreUtil;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class Sph {
    private AtomicInteger count = new AtomicInteger();
    private AtomicInteger countValve = new AtomicInteger();
    private AtomicInteger qpsCount = new AtomicInteger();
    private AtomicInteger qpsValve = new AtomicInteger();
    private AtomicInteger effectCount = new AtomicInteger();
    private AtomicInteger passCount = new AtomicInteger();
    private AtomicLong costTime = new AtomicLong(0);
    
    public Sph(int countValve, int qpsValve){
        this.countValve.set(countValve);
        this.qpsValve.set(qpsValve);
    }
    
    public void resetCountValue(int newCountValue){
        this.countValve.set(newCountValue);
    }

    public boolean entry() {
        boolean isEntry = true;
        // Counted before the check and never undone, so refused attempts also use up the window:
        // with qpsValve 10, the eleventh attempt in a window is refused.
        qpsCount.incrementAndGet();
        // The start time is kept per thread so that release on the same thread can measure how
        // long the call took.
        ThreadLevelStoreUtil.put(System.currentTimeMillis());
        
        // The concurrency limit is strict: with countValve 5, a sixth call is refused while five
        // are in flight. The slot is taken before the check, so calls made at once can't all see
        // the same free one.
        isEntry = count.incrementAndGet() <= countValve.get() && qpsCount.get() <= qpsValve.get();
        if(isEntry){
            passCount.incrementAndGet();
        }else{
            // Gives back the slot taken in the check, so a refused call leaves count unchanged;
            // effectCount tallies the refusals.
            count.decrementAndGet();
            effectCount.incrementAndGet();
        }
        
        return isEntry;
    }
    
    public void entryNoIntercept() {
        qpsCount.incrementAndGet();
        count.incrementAndGet();
        passCount.incrementAndGet();
    }
    
    public boolean release() {
        count.decrementAndGet();
        Long startTime = ThreadLevelStoreUtil.get();
        if(startTime != null){
            costTime.addAndGet(System.currentTimeMillis() - startTime);
        }
        ThreadLevelStoreUtil.clean();
        return true;
    }
    
    // ------- getter and setter --------
    public int getCount() {
        return count.get();
    }

    /**
     * Returns the live counter rather than its value, so a caller can change the limit through it,
     * as resetCountValue does.
     */
    public AtomicInteger getCountValve() {
        return countValve;
    }

    public int getQpsCount() {
        return qpsCount.get();
    }

    public int getQpsValve() {
        return qpsValve.get();
    }
    
    public int getEffectCount() {
        return effectCount.get();
    }

    public void setEffectCount(int c) {
        effectCount.set(c);
    }
    
    public int getPassCount() {
        return passCount.get();
    }
    
    public void setQpsCount(int qpsCount) {
        this.qpsCount.set(qpsCount);
    }

    public void setPassCount(int passCount) {
        this.passCount.set(passCount);
    }

    public void setCostTime(long costTime) {
        this.costTime.set(costTime);
    }

    public long getCostTime() {
        return costTime.get();
    }

}
