/*
 * Guards each intercepted call with a Sph gate: the method runs only when entry() returns true,
 * release() follows in every case, and a rejected call yields null or a primitive zero.
 */
package com.taobao.common.stable.aop;

import com.taobao.common.stable.Sph;

import java.lang.reflect.Array;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class SphMethodInterceptor implements MethodInterceptor {

	/**
	 * Stays null until setSph is called, and invoke needs it set.
	 */
	private Sph sph = null;

	public Object invoke(MethodInvocation mi) throws Throwable {

		try {
			
			if (sph.entry())
				return mi.proceed();
		} finally {
			// Runs even when entry() returns false or proceed() throws, so each entry() call is
			// paired with one release().
			sph.release();
		}

		// rejected: primitive return types get their own zero instead of null
		Class<?> type = mi.getMethod().getReturnType();
		if (type.isPrimitive() && type != void.class)
			return Array.get(Array.newInstance(type, 1), 0);
		return null;

	}

	public Sph getSph() {
		return sph;
	}

	public void setSph(Sph selfKeeper) {
		this.sph = selfKeeper;
	}
}
