/*
 * Static register overloads, each of which constructs a StSph from its arguments and discards the
 * reference, so any registration effect comes from the StSph constructor itself, and any exception
 * it throws reaches the caller.
 */
package com.taobao.common.stable;

/**
 * 敏感点工具
 * 
 */
public class SphUtils {

	/**
	 * Passes only name, target and writability; initValue, prefix and desc are left to whatever
	 * the matching StSph constructor does without them.
	 */
	public static void register(String sphName, Object target, boolean isWritable)
			throws Exception {
		new StSph(sphName, target, isWritable);
	}

	public static void register(String sphName, Object target,
			Object initValue, String prefix, boolean isWritable,
			String desc) throws Exception {
		new StSph(sphName, target, initValue, prefix, isWritable, desc);
	}

	public static void register(String sphName, Object target,
			Object initValue, String prefix, boolean isWritable)
			throws Exception {
		new StSph(sphName, target, initValue, prefix, isWritable);
	}

	public static void register(String sphName, Object target,
			Object initValue, String prefix) throws Exception {
		new StSph(sphName, target, initValue, prefix);
	}

	public static void register(String sphName, Object target, String prefix,
			boolean isWritable, String desc) throws Exception {
		new StSph(sphName, target, prefix, isWritable, desc);
	}

	public static void register(String sphName, Object target, String prefix,
			boolean isWritable) throws Exception {
		new StSph(sphName, target, prefix, isWritable);
	}

	public static void register(String sphName, Object target, String prefix)
			throws Exception {
		new StSph(sphName, target, prefix);
	}

	/**
	 * Shortest form: only the name and the target object reach StSph.
	 */
	public static void register(String sphName, Object target) throws Exception {
		new StSph(sphName, target);
	}
}
