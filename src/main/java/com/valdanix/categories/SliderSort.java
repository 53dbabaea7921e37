package com.valdanix.categories;

import java.util.Comparator;

/** Orders the slider-menu categories by name, ignoring case. */
public class SliderSort implements Comparator<Cat_Util> {

	@Override
	public int compare(Cat_Util lhs, Cat_Util rhs) {
		return lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
