/*
 * Runs the native extractor on one image in the working directory with a local color table,
 * printing each returned color.
 */
package com.taobao.common.imagecolor;

public class TestExtractColor {
	public static void main(String[] args) throws ImageColorException {
		ExtractColor ec = new ExtractColor();
		ec.setColorTableFile("./colortable.txt");
		String colors[] = ec.getColor("./1.jpg");
		for (int i = 0; i < colors.length; i++) {
			System.out.println("java:" + colors[i]);
		}
	}
}
