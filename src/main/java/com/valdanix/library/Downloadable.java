/*
 * Holds the text fields that describe one downloadable file: its directory, path, link and product
 * ids, page count, bare file name and type. It offers only plain getters and setters, keeps every
 * value as a String and checks nothing.
 */
package com.valdanix.library;

public class Downloadable {

	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	String file_directory_path;
	String link_id;
	String product_id;
	String file_path;
	String total_pages;
	String filename_without_ext;
	String file_type;
	public String getFile_directory_path() {
		return file_directory_path;
	}
	public void setFile_directory_path(String file_directory_path) {
		this.file_directory_path = file_directory_path;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public String getTotal_pages() {
		return total_pages;
	}
	public void setTotal_pages(String total_pages) {
		this.total_pages = total_pages;
	}
	public String getFilename_without_ext() {
		return filename_without_ext;
	}
	public void setFilename_without_ext(String filename_without_ext) {
		this.filename_without_ext = filename_without_ext;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	

	public String getLink_id() {
		return link_id;
	}
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}
	public String getFile_type() {
		return file_type;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
}
