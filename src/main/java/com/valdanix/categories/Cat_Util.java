package com.valdanix.categories;

import java.util.ArrayList;

public class Cat_Util {

	private String name;
	private String category_id;
	private String products_count;
	private String store_id;
	private ArrayList<Sub_Cat_Util> sub_Cat_Utils = new ArrayList<Sub_Cat_Util>();
	private boolean select;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getProducts_count() {
		return products_count;
	}

	public void setProducts_count(String products_count) {
		this.products_count = products_count;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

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
