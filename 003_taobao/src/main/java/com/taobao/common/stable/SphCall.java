package com.taobao.common.stable;

/**
 * 多线程情况下基于Sph 接口对 阀值的回调接口，即满足条件时回调 callBack方法实现自己的逻辑。
 * 
 * 多线程安全，只需要相应的 SphCall 回调接口的实现类实现类成员尽可能少。
 * 
 */
public abstract class SphCall {

	/**
	 * 如果满足阀值条件，将回调callBack方法，否则只记录阀值。<br>
	 * SphCall callback = new SphCall() {<br>
	 * protected Object callBack() {<br>
	 * return service.xxxx();<br>
	 * } <br>
	 * return callBack.invoke(Sph);
	 * 
	 * @return
	 */
	public Object invoke(Sph sph) {
		try {
			if (sph.entry()) {
				return callBack();
			} else {
				return null;
			}
		} finally {
			sph.release();
		}
	}

	/**
	 * 回调方法
	 * 
	 * @return
	 */
	protected abstract Object callBack();
}
