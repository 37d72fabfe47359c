package com.taobao.common.stable.command;

/**
 * Mutable holder of a key, a valve name and an int value; none is validated.
 */
public class SetParameter {

	//修改的key
	private String key;

	//修正字段名
	private String valve;

	//值
	private int value;

	/**
	 * Argument order is key, valve, value; null strings and any int are accepted.
	 */
	public SetParameter(String key, String valve, int value) {
		this.key = key;
		this.value = value;
		this.valve = valve;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the valve
	 */
	public String getValve() {
		return valve;
	}

	/**
	 * @param valve
	 *            the valve to set
	 */
	public void setValve(String valve) {
		this.valve = valve;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}

}
