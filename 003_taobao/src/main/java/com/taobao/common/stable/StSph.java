package com.taobao.common.stable;

/**
 * <p>
 * Switch SPH ，开关SPH,逻辑上只有on,off 2种状态
 * 
 * 
 */
public class StSph extends CtSph {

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
