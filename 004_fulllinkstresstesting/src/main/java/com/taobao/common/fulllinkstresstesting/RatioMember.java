/*
 * Pairs a config key with a percentage and draws a fresh random number on each call, which
 * RationControl compares with that percentage.
 */
package com.taobao.common.fulllinkstresstesting;

import java.util.Random;

/**
 * 百分比控制元素
 */

public class RatioMember {

	private String key;
	private int ratio;	// 百分比控制

	private Random random = new Random();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public RatioMember(String key, int ratio) {
		this.key = key;
		this.ratio = ratio;
	}

	/**
	 * Returns a value from 0 to 99 inclusive.
	 */
	public int nextValue() {
		return random.nextInt(100);
	}
}
