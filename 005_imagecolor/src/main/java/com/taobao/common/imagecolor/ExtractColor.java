package com.taobao.common.imagecolor;

/**
 * <p>Description: 封装ExtractColor C++ Library
 */
public class ExtractColor {
	static {
		// Fails with UnsatisfiedLinkError if imagecolor is not on java.library.path.
		System.loadLibrary("imagecolor");
	}

	public ExtractColor() {

	}

	/**
	 * Zero means no native resource is held; finalize releases only a nonzero handle.
	 */
	private long mExtractColorHandle = 0L;

	@Override
	protected void finalize() {
		// 释放ExtractColor对应的资源
		if (mExtractColorHandle != 0L)
			destroyExtractColor();
	}

	/**
	 * 配置颜色文件
	 * @param colorTableFile 颜色文件
	 * @throws ImageColorException
	 */
	public native void setColorTableFile(String colorTableFile)
			throws ImageColorException;

	/**
	 * 获取图片主题颜色
	 * @param file 文件路径
	 * @return 图片颜色
	 * @throws ImageColorException
	 */
	public native String[] getColor(String file) throws ImageColorException;

	private native void destroyExtractColor();
}
