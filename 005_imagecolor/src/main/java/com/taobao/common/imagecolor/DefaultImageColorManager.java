/*
 * Gives each calling thread its own lazily created ExtractColor and delegates color lookups to it.
 * The instance is configured with the color table path when one is set. Any extraction failure is
 * logged and returned as null.
 */
package com.taobao.common.imagecolor;

import org.apache.log4j.Logger;

public class DefaultImageColorManager implements ImageColorManager{
	private static final Logger log = Logger
			.getLogger(DefaultImageColorManager.class);

	private String colorTableFile = null;

	private ThreadLocal<ExtractColor> threadLocal = new ThreadLocal<ExtractColor>();
	
	public void init(){
		
	}
	
	private ExtractColor getExtractColor() throws ImageColorException
	{
		ExtractColor extractColor = threadLocal.get();
		if (extractColor == null) {
			extractColor = new ExtractColor();
			// The table path is applied only when a thread's instance is first created.
			if (colorTableFile != null)
				extractColor.setColorTableFile(colorTableFile);
			threadLocal.set(extractColor);
		}
		return extractColor;
	}

	public String[] getColor(String fileName){
		try {
			ExtractColor extractColor = getExtractColor();
			return extractColor.getColor(fileName);
		} catch (ImageColorException e) {
			log.error(e,e);
			return null;
		}
	}
	
}
