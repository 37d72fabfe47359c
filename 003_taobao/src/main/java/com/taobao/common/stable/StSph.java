package com.taobao.common.stable;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * <p>
 * Switch SPH ，开关SPH,逻辑上只有on,off 2种状态
 * 
 * 
 */
public class StSph extends CtSph {

	private static Logger LOGGER = Logger.getLogger(StSph.class);

	public StSph(boolean status) {
		this(status ? 1 : 0);
	}

	public StSph(String sphName, boolean status) {
		this(sphName, status ? 1 : 0);
	}

	public StSph(int cv) {
		super(cv, ValveType.SWITCH_TYPE);
	}

	public StSph(String sphName, int cv) {
		super(sphName, cv, ValveType.SWITCH_TYPE);
	}

	/**
	 * The property named sphName of the target, read and written through {@link BeanUtils}.
	 */
	private Object target;

	private String property;

	private boolean writable;

	public StSph(String sphName, Object target) throws Exception {
		this(sphName, target, true);
	}

	public StSph(String sphName, Object target, boolean isWritable) throws Exception {
		this(sphName, target, null, isWritable);
	}

	public StSph(String sphName, Object target, String prefix) throws Exception {
		this(sphName, target, prefix, true);
	}

	public StSph(String sphName, Object target, String prefix, boolean isWritable) throws Exception {
		this(sphName, target, prefix, isWritable, null);
	}

	public StSph(String sphName, Object target, String prefix, boolean isWritable, String desc) throws Exception {
		this(sphName, target, null, prefix, isWritable, desc);
	}

	public StSph(String sphName, Object target, Object initValue, String prefix) throws Exception {
		this(sphName, target, initValue, prefix, true);
	}

	public StSph(String sphName, Object target, Object initValue, String prefix, boolean isWritable) throws Exception {
		this(sphName, target, initValue, prefix, isWritable, null);
	}

	/**
	 * Registers the switch under "prefix.sphName" (sphName alone without a prefix); an Integer
	 * initValue is the default valve value; desc is the switch's description. A property that
	 * can't be read throws, and nothing is registered.
	 */
	public StSph(String sphName, Object target, Object initValue, String prefix, boolean isWritable, String desc)
			throws Exception {
		super(name(sphName, target, prefix), initValue instanceof Integer ? (Integer) initValue : 0,
				ValveType.SWITCH_TYPE);
		this.target = target;
		this.property = sphName;
		this.writable = isWritable;
	}

	private static String name(String sphName, Object target, String prefix) throws Exception {
		BeanUtils.getBeanValue(sphName, target);
		return prefix == null ? sphName : prefix + "." + sphName;
	}

	/**
	 * The bound property's value, or null when it can't be read or nothing is bound.
	 */
	public Object getValue() {
		try {
			return BeanUtils.getBeanValue(property, target);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes the bound property; refused when the switch isn't writable.
	 */
	public void execute(String value) throws Exception {
		if (!writable) {
			throw new Exception("switch " + getName() + " is not writable");
		}
		BeanUtils.setBeanValue(property, target, value);
	}

	/**
	 * A bound switch's valve is its property.
	 */
	public AtomicInteger getCountValve() {
		if (target == null) {
			return super.getCountValve();
		}
		Object value = getValue();
		if (value == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class clazz = value.getClass();
		if (clazz.isAssignableFrom(AtomicInteger.class)) {
			return (AtomicInteger) value;
		} else if (clazz.isAssignableFrom(int.class) || clazz.isAssignableFrom(Integer.class)) {
			return new AtomicInteger((Integer) value);
		} else {
			return new AtomicInteger(0);
		}
	}

	public void setDefaultCountValve(int defaultCountValve) {
		super.setDefaultCountValve(defaultCountValve);
		if (target == null) {
			return;
		}
		try {
			execute(String.valueOf(defaultCountValve));
		} catch (Exception e) {
			LOGGER.warn("[StableSwitch] set [" + getName() + "] failed. " + e);
		}
	}

	@Override
	public boolean entry() {
		if (super.getCountValve().get() == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean release() {
		return true;
	}

}
