/*
 * Returns the keys of a map as a TreeSet ordered by their position in a given init-order list,
 * with names absent from the list ordered by name among themselves; a null map gives null.
 */
package com.taobao.common.category.util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BOinitOrderSorter {
	private List<String> initOrder;
	public BOinitOrderSorter(List<String> order) {
		this.initOrder = order;
	}
	public Set<String> sortMapIntoOrder(Map<String, ? extends Object> boNameMap) {
		if (null == boNameMap)
			return null;
		Set<String> boNameSet = new TreeSet<String>(new BoOrderComparator());
		boNameSet.addAll(boNameMap.keySet());
		return boNameSet;
	}
	
	private class BoOrderComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			int o1Index = initOrder.indexOf(o1);
			int o2Index = initOrder.indexOf(o2);
			if (o1Index == -1 && o2Index == -1) {
				// neither o1 nor o2 is in initOrder List, so they are ordered by name
				return o1.compareTo(o2);
			}
			else {
				// A name missing from the list gets index -1 and so sorts before every listed
				// name; with list [a, b], comparing "z" to "b" gives -1 - 1 = -2.
				return o1Index - o2Index;
			}
		}
	}
}
