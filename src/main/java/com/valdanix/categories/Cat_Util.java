package com.valdanix.categories;

import java.util.ArrayList;

/** A category of the side menu: the fields of a sub-category, its sub-categories, and whether it is selected. */
public class Cat_Util extends Sub_Cat_Util {

	private ArrayList<Sub_Cat_Util> sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();
	private boolean select;

	public ArrayList<Sub_Cat_Util> getSub_Cat_Utils() {
		return sub_Cat_Utils;
	}

	public void setSub_Cat_Utils(ArrayList<Sub_Cat_Util> sub_Cat_Utils) {
		this.sub_Cat_Utils = sub_Cat_Utils;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
