/*
 * Serializable holder that pairs a word with a one-character level.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;

public class SearchSpecialKey implements Serializable
{
	private static final long serialVersionUID = 3256718489971601461L;
	private String word;
	private char level;
	
	public SearchSpecialKey()
	{
		super();
	}

	public SearchSpecialKey(String word, char level)
	{
		this.word = word;
		this.level = level;
	}
	
	public String toString()
	{
		// Because ";" is a String, the char is joined as text rather than added as a number: level
		// 'a' with word "shoe" gives "a;shoe".
		return level + ";" + word;
	}

	public char getLevel()
	{
		return level;
	}

	public void setLevel(char level)
	{
		this.level = level;
	}

	public String getWord()
	{
		return word;
	}

	public void setWord(String word)
	{
		this.word = word;
	}
}
