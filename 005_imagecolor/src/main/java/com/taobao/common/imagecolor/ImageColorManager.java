package com.taobao.common.imagecolor;

/**
 * DefaultImageColorManager returns null rather than throwing when extraction fails.
 */
public interface ImageColorManager {

	/**
	 * 获取图片主题颜色
	 * @param fileName 文件路径
	 * @return 图片颜色
	 */
	public String[] getColor(String fileName);
}
