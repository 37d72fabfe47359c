package com.taobao.common.flow.domain;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * sentinel中使用的频率控制类
 **/
public class Sph {
    /**
     * 用于并发线程计数
     */
    private AtomicInteger count = new AtomicInteger();
    /**
     * 最大并发线程数
     */
    private AtomicInteger countValve = new AtomicInteger();
    /**
     * 瞬时qps
     */
    private AtomicInteger qpsCount = new AtomicInteger();
    /**
     * 最大qps
     */
    private AtomicInteger qpsValve = new AtomicInteger();
    /**
     * 连续超过qps(被限流了)的次数
     */
    private AtomicInteger effectCount = new AtomicInteger();
    /**
     * 当前秒正常通过的次数(qps)
     */
    private AtomicInteger passCount = new AtomicInteger();

    /**
     * 构造方法
     *
     * @param countValve count最大值
     * @param qpsValve   qps最大值
     */
    public Sph(int countValve, int qpsValve) {
        // Both limits are fixed here. Only countValve can be changed later, through
        // resetCountValue.
        this.countValve.set(countValve);
        this.qpsValve.set(qpsValve);
    }

    /**
     * 重设最大值(用于在线动态修改)
     *
     * @param newCountValue 新count最大值
     */
    public void resetCountValue(int newCountValue) {
        this.countValve.set(newCountValue);
    }

    /**
     * 尝试获取限流标示, 获取到则count加1
     *
     * @return 是否获取到
     */
    public boolean entry() {
        boolean isEntry = true;
        // qpsCount goes up before the check, so rejected calls also use up the window. With
        // qpsValve 10, the eleventh call makes qpsCount 11, 11 > 10 holds, and that call is
        // rejected.
        this.qpsCount.incrementAndGet();
        // A call passes only if both limits hold: its slot is within countValve calls in flight,
        // and qpsCount is still within qpsValve. The slot is taken before the check, so calls
        // made at once can't all see the same free slot.
        if (count.incrementAndGet() > countValve.get() || qpsCount.get() > qpsValve.get()) {
            isEntry = false;
        }
        // Only a passing call keeps its concurrency slot. Every rejection is counted in effectCount.
        if (isEntry) {
            passCount.incrementAndGet();
        } else {
            count.decrementAndGet();
            effectCount.incrementAndGet();
        }
        return isEntry;
    }

    /**
     * 释放一个计数
     *
     * @return
     */
    public boolean release() {
        // Pair each call with an entry() that returned true. The count has no floor, so extra
        // releases drive it below zero.
        this.count.decrementAndGet();
        return true;
    }

    public int getCount() {
        return this.count.get();
    }

    public AtomicInteger getCountValve() {
        return countValve;
    }

    public int getQpsCount() {
        return this.qpsCount.get();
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
}
