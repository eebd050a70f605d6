/*
 * Immutable record of one tab: its index, a resource id and the layout its fragment loads, with a
 * lookup by index.
 */
package com.dorvaren.violation.common.fragment;

import java.util.List;

public class Tab {
	public final int tabIndex;
	public final int resId;
	public final int fragmentId;
	public final int layoutId;
	
	public Tab(int tabIndex, int resId, int layoutId) {
		
		this.tabIndex = tabIndex;
		this.resId = resId;
		this.fragmentId = tabIndex;
		this.layoutId = layoutId;
	}
	

	/**
	 * Linear scan that returns the first tab with a matching tabIndex, and null for an empty list
	 * or no match.
	 */
	public final static Tab fromTabIndex(int tabIndex, List<Tab> tabs) {
		for (Tab tab : tabs) {
			if (tab.tabIndex == tabIndex) {
				return tab;
			}
		}
		return null;
	}
	
}
