/*
 * A plain bean whose property names match the keys of SearchManagerTest.fields(). The search and
 * feed tests map documents to and from it.
 */
package com.taobao.common.searchengine;

public class Item {
	private long nid;
	private String title;
	private int price;

	public long getNid() {
		return nid;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
