/*
 * Holds one catalogue product as text fields plus review data, categories, a Downloadable and four
 * boolean flags, with getters and setters. Identity is the entity_id alone: equals and hashCode
 * read only that field. Two instances with the same id therefore count as one product in
 * hash-based collections, whatever their other fields hold.
 */
package com.valdanix.commonsutils;

import java.util.ArrayList;

import com.valdanix.library.Downloadable;

public class Products_Details {

	/**
	 * Text fields start as empty strings rather than null, so a getter returns "" for a value
	 * never set.
	 */
	String entity_id = "";
	String sku = "";
	String name = "";
	String type_id = "";
	String author = "";
	String author_name = "";
	String publication_name = "";
	String publication_date = "";
	String language = "";
	String binding = "";
	String pages = "";
	String isbn10 = "";
	String isbn13 = "";
	String description = "";
	String image_url = "";
	/**
	 * Prices are kept as text; a caller has to parse them before doing arithmetic.
	 */
	String final_price_without_tax = "";
	String regular_price_without_tax = "";
	String is_in_stock = "";
	String review_summary = "";
	String total_reviews = "";
	String total = "";
	String order_item_id = "";
	String short_description = "";
	String meta_title = "";
	String meta_keyword = "";
	String meta_description = "";
	String is_saleable = "";
	String store_id = "";
	String final_price_with_tax = "";
	String regular_price_with_tax = "";
	/**
	 * Lists start empty, and the getters return the held lists themselves, so adding to
	 * getCategories() changes this product.
	 */
	ArrayList<String> total_review_data = new ArrayList<String>();
	ArrayList<String> categories = new ArrayList<String>();
	/**
	 * Each product starts with its own new Downloadable, replaced only through setDownloadable.
	 */
	Downloadable downloadable = new Downloadable();
	/**
	 * Flags start false and change only through their setters.
	 */
	boolean addCart;
	boolean wishList;
	boolean processing;
	boolean download;
	public String getEntity_id() {
		return entity_id;
	}
	/**
	 * entity_id must not be null, since equals and hashCode call methods on it; changing it while
	 * the product is in a hash set or map leaves the product filed under its old hash.
	 */
	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}
	public String getSku() {
		return sku;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType_id() {
		return type_id;
	}
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor_name() {
		return author_name;
	}
	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}
	public String getPublication_name() {
		return publication_name;
	}
	public void setPublication_name(String publication_name) {
		this.publication_name = publication_name;
	}
	public String getPublication_date() {
		return publication_date;
	}
	public void setPublication_date(String publication_date) {
		this.publication_date = publication_date;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getBinding() {
		return binding;
	}
	public void setBinding(String binding) {
		this.binding = binding;
	}
	public String getPages() {
		return pages;
	}
	public void setPages(String pages) {
		this.pages = pages;
	}
	public String getIsbn10() {
		return isbn10;
	}
	public void setIsbn10(String isbn10) {
		this.isbn10 = isbn10;
	}
	public String getIsbn13() {
		return isbn13;
	}
	public void setIsbn13(String isbn13) {
		this.isbn13 = isbn13;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getFinal_price_without_tax() {
		return final_price_without_tax;
	}
	public void setFinal_price_without_tax(String final_price_without_tax) {
		this.final_price_without_tax = final_price_without_tax;
	}
	public String getRegular_price_without_tax() {
		return regular_price_without_tax;
	}
	public void setRegular_price_without_tax(String regular_price_without_tax) {
		this.regular_price_without_tax = regular_price_without_tax;
	}
	public String getIs_in_stock() {
		return is_in_stock;
	}
	public void setIs_in_stock(String is_in_stock) {
		this.is_in_stock = is_in_stock;
	}
	public String getReview_summary() {
		return review_summary;
	}
	public void setReview_summary(String review_summary) {
		this.review_summary = review_summary;
	}
	public String getTotal_reviews() {
		return total_reviews;
	}
	public void setTotal_reviews(String total_reviews) {
		this.total_reviews = total_reviews;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getOrder_item_id() {
		return order_item_id;
	}
	public void setOrder_item_id(String order_item_id) {
		this.order_item_id = order_item_id;
	}
	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}
	public void setMeta_title(String meta_title) {
		this.meta_title = meta_title;
	}
	public void setMeta_keyword(String meta_keyword) {
		this.meta_keyword = meta_keyword;
	}
	public void setMeta_description(String meta_description) {
		this.meta_description = meta_description;
	}
	public void setIs_saleable(String is_saleable) {
		this.is_saleable = is_saleable;
	}
	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}
	public void setFinal_price_with_tax(String final_price_with_tax) {
		this.final_price_with_tax = final_price_with_tax;
	}
	public void setRegular_price_with_tax(String regular_price_with_tax) {
		this.regular_price_with_tax = regular_price_with_tax;
	}
	public ArrayList<String> getTotal_review_data() {
		return total_review_data;
	}
	public void setTotal_review_data(ArrayList<String> total_review_data) {
		this.total_review_data = total_review_data;
	}
	public ArrayList<String> getCategories() {
		return categories;
	}
	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}
	public Downloadable getDownloadable() {
		return downloadable;
	}
	public void setDownloadable(Downloadable downloadable) {
		this.downloadable = downloadable;
	}
	public boolean isAddCart() {
		return addCart;
	}
	public void setAddCart(boolean addCart) {
		this.addCart = addCart;
	}
	public boolean isWishList() {
		return wishList;
	}
	public void setWishList(boolean wishList) {
		this.wishList = wishList;
	}
	public boolean isProcessing() {
		return processing;
	}
	public void setProcessing(boolean processing) {
		this.processing = processing;
	}
	public boolean isDownload() {
		return download;
	}
	public void setDownload(boolean download) {
		this.download = download;
	}
	// One product per entity id: Home and Search drop repeated results through a LinkedHashSet.
	@Override
	public boolean equals(Object other) {
		// Only a Products_Details can match, and it matches on entity_id alone; two products whose
		// ids were never set compare equal because both keep the initial value.
		return other instanceof Products_Details && entity_id.equals(((Products_Details) other).entity_id);
	}
	@Override
	public int hashCode() {
		// Agrees with equals, so equal products share a hash code, as hash sets and maps require.
		return entity_id.hashCode();
	}
}
