/*
 * Collects StatNode entries, either parsed from semicolon-separated statistic strings or built
 * from a category id and a count.
 */
package com.taobao.common.searchengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatInfoSR implements Serializable {
	private static final long serialVersionUID = 0;

	private List<StatNode> statNodeList = new ArrayList<StatNode>();

	public List<StatNode> getStatNodeList() {
		return statNodeList;
	}

	public void setStatNodeList(List<StatNode> statNodeList) {
		this.statNodeList = statNodeList;
	}

	public void addNode(String info) {
		if (info == null) {
			return;
		}
		// Expected form is "min~max;count;sum": "10~20;5;75" gives min 10, max 20, count 5 and sum
		// 75, while "7;3" leaves max and sum empty; null or text without ";" adds nothing.
		String[] arr = info.split(";");
		if (arr.length <= 1) {
			return;
		}
		StatNode node = new StatNode();
		String[] vals = arr[0].split("~");
		node.getMinVal().setString(vals[0]);
		if (vals.length > 1) {
			node.getMaxVal().setString(vals[1]);
		}
		node.setCount(NumberUtil.getInt(arr[1]));
		if (arr.length > 2) {
			node.getSumVal().setString(arr[2]);
		}

		statNodeList.add(node);
	}

	public void addNode(String catId, int count) {
		StatNode node = new StatNode();
		// The category id goes into maxVal, and minVal and sumVal stay empty.
		node.getMaxVal().setString(catId);
		node.setCount(count);
		statNodeList.add(node);
	}
}
