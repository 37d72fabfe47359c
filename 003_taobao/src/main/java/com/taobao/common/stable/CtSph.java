/*
 * Named concurrency gate. entry admits a call while the number of calls in flight stays within
 * countValve, and release closes it, recording its elapsed time in a 500-slot
 * ConcurrentCircleArray. Each thread keeps its own stack of open entries in a ThreadLocal, so
 * entry and release must be paired on the same thread, innermost first. Rejections are counted in
 * effectCount and passes in passCount. Setting invalidate makes both calls return true without
 * touching any counter, and constructors taking a name also register the gate in SphDRuntime.
 */
package com.taobao.common.stable;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class CtSph implements Sph {

	private String name = "noname";

	private AtomicInteger count = new AtomicInteger();

	private AtomicInteger countValve = new AtomicInteger();

	private int defaultCountValve;
	
	private int lowCountValve;

	private int avgElapsedValve;

	private ValveType valveType = ValveType.COUNT_VALVE_TYPE;

	private AtomicInteger effectCount = new AtomicInteger();

	private AtomicInteger passCount = new AtomicInteger();

	// 无效化
	private boolean invalidate = false;

	private static final ThreadLocal<Entries> entryStack = new ThreadLocal<Entries>();

	private ConcurrentCircleArray detailElapsed = null;

	private int detailSize = 500;

	private static Logger log = Logger.getLogger(CtSph.class);

	public CtSph(int countValve, ValveType type) {
		this(countValve, -1, -1, type);
	}

	public CtSph(String sphName, int countValve, ValveType type) {
		this(countValve, type);
		SphDRuntime.put(sphName, this);
		this.name = sphName;
	}

	public CtSph(int countValve) {
		this(countValve, -1, -1, ValveType.COUNT_VALVE_TYPE);
	}

	public CtSph(String sphName, int countValve) {
		this(countValve);
		SphDRuntime.put(sphName, this);
		this.name = sphName;
	}

	public CtSph(int countValve, int avgElpasedValve, ValveType valveType) {
		this(countValve, avgElpasedValve, 0, valveType);
	}

	public CtSph(String sphName, int countValve, int avgElpasedValve, ValveType valveType) {
		this(countValve, avgElpasedValve, valveType);
		SphDRuntime.put(sphName, this);
		this.name = sphName;
	}
		
	/**
	 * Limits of zero or below fall back to defaults: the average limit to SphCons.TIME_DROP_VALVE
	 * and the low count to SphCons.SEMAPHORE_LEVEL_6. The shorter constructors pass -1 or 0 to get
	 * these defaults.
	 */
	public CtSph(int countValve,int avgElpasedValve,int lowCountValve,ValveType valveType){
        this.countValve.set(countValve);
        this.defaultCountValve = countValve;
        this.valveType = valveType;
        detailElapsed = new ConcurrentCircleArray(detailSize);
        if(avgElpasedValve<=0){
        	avgElpasedValve = SphCons.TIME_DROP_VALVE;
        }
        this.avgElapsedValve = avgElpasedValve;
        if(lowCountValve<=0){
        	lowCountValve = SphCons.SEMAPHORE_LEVEL_6;
        }
        this.lowCountValve = lowCountValve;
	}
	
	public CtSph(String sphName,int countValve,int avgElpasedValve,int lowCountValve,ValveType valveType){
		this(countValve,avgElpasedValve,lowCountValve,valveType);
		SphDRuntime.put(sphName, this);
		this.name = sphName;
	}
	public boolean entry() {
		// 如果是无效化的，无阀值控制，直接放行。
		if (invalidate) {
			return true;
		}

		boolean isEntry = true;
		// the slot is taken before the check, so calls made at once can't all see the same free one
		int slot = count.incrementAndGet();
		// Other valve types leave isEntry true, so the count is still tracked but never limits.
		if (valveType == ValveType.COUNT_VALVE_TYPE || valveType == ValveType.COUNT_AND_AVGELAPSED_VALVE_TYPE) {
			isEntry = slot <= countValve.get();
		}

		Entries entries = entryStack.get();
		if (entries == null) {
			entries = new Entries();
			entryStack.set(entries);

		}
		// 当前线程内标记入口，用于释放计数valve
		if (isEntry) {
			passCount.incrementAndGet();
			entries.start(name);

		} else {
			// A rejected call gives its slot back at once, so only admitted calls stay counted
			// until release.
			count.decrementAndGet();
			effectCount.incrementAndGet();
		}
		// Depth grows for rejected calls too, with no Entry stored. The matching release then
		// finds null, records -2 and returns false without decrementing count again.
		entries.increment();

		if ((!isEntry) && (!SphCons.MAIN_REQUEST_SPH.equals(name))) {
			// 记录日志
			LogUtil.info(name + "-blocked");
		}
		return isEntry;
	}

	public boolean release() {
		// 如果是无效化的，直接返回true。
		if (invalidate) {
			return true;
		}

		Entries entries = entryStack.get();
		if (entries == null) {// 原则上不应该有这个,if no entry, must be a
			// bug
			return false;
		}
		entries.decrement();
		// With depth 1 after entry, decrement brings it to 0; entries[0] holds the Entry from
		// start, so its elapsed time is returned and the slot is cleared.
		int elapsed = entries.elapsed(name);
		if (elapsed != -1) {
			count.decrementAndGet();
			// Times are capped at TIME_DROP_VALVE before storage, the same cap the ring applies
			// when averaging.
			if(elapsed>SphCons.TIME_DROP_VALVE){
				elapsed=SphCons.TIME_DROP_VALVE;
			}
			detailElapsed.add(elapsed);
			return true;
		} else {
			detailElapsed.add(-2);
			return false;
		}
	}

	/**
	 * Per-thread stack indexed by depth pos: entry stores at pos and then increments, and release
	 * decrements and then reads pos, so the innermost open entry is closed first.
	 */
	private static final class Entries {

		private int pos = 0;

		private static int MAXLEN = 100;

		private Entry[] entries = new Entry[MAXLEN];

		public Entries() {
			this.pos = 0;
		}

		private void increment() {
			pos++;
		}

		private void decrement() {
			pos--;
			if (pos < 0) {
				throw new java.lang.AssertionError("pos lessthan zero, release() invoke times more than entry()");
			}
		}

		private void start() {
			start(null);
		}

		private void start(String name) {
			if (entries[pos] != null) {
				// should never happen
				log.error("time[pos] must be null" + pos);
			}
			entries[pos] = new Entry(name);

		}

		private int elapsed(String name) {
			if (pos < 0) {
				// should never happen
				return -1;
			}
			// Depths beyond the array report 0 ms, which release still treats as a successful
			// close.
			if (pos > MAXLEN - 1) {
				return 0;
			}
			if (entries[pos] == null) {
				return -1;
			}
			
			Entry entry = entries[pos];			
			// A name mismatch is only logged; the top entry is still popped and timed, which keeps
			// the stack depth consistent.
			if (name != null && !name.equals(entry.name)) {
				log.error("StableSwitch使用存在问题:key=" + entry.getName() + ",可能存在没有调用release的方法的场景");
			}
			entries[pos] = null;
			return entry.elapsed();

		}

		private int elapsed() {
			return elapsed(null);
		}

	}

	private static final class Entry {

		private long start;

		private String name;

		public String getName() {
			return name;
		}

		public Entry() {
			this(null);
		}

		public Entry(String name) {
			this.name = name;
			this.start = System.currentTimeMillis();
		}

		public int elapsed() {
			return (int) (System.currentTimeMillis() - start);
		}

	}

	public ConcurrentCircleArray getDetailElapsed() {
		return detailElapsed;
	}

	public int getDetailSize() {
		return detailSize;
	}

	public AtomicInteger getCount() {
		return count;
	}

	public AtomicInteger getCountValve() {
		return countValve;
	}

	public int getAvgElpasedValve() {
		return avgElapsedValve;
	}
	
	public ValveType getValveType() {
		return valveType;
	}

	public int getEffectCount() {
		return effectCount.get();
	}

	public int getDefaultCountValve() {
		return defaultCountValve;
	}

	/**
	 * Also sets the live limit, so a console cv change applies from the next entry.
	 */
	public void setDefaultCountValve(int defaultCountValve) {
		this.defaultCountValve = defaultCountValve;
		this.countValve.set(defaultCountValve);
	}

	public int getLowCountValve() {
		return lowCountValve;
	}

	public void setLowCountValve(int lowCountValve) {
		this.lowCountValve = lowCountValve;
	}

	public void setValveType(ValveType valveType) {
		this.valveType = valveType;
	}

	public void setAvgElapsedValve(int avgElapsedValve) {
		this.avgElapsedValve = avgElapsedValve;
	}

	public void setEffectCount(int c) {
		this.effectCount.set(c);
	}

	public int getPassCount() {
		return passCount.get();
	}

	public void setPassCount(int passCount) {
		this.passCount.set(passCount);
	}

	public String getName() {
		return name;
	}

	public void setInvalidate(boolean invalidate) {
		this.invalidate = invalidate;
	}
	
	
	
}
