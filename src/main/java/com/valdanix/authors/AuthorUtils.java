/*
 * Holds one row of the author list as plain text fields with getters and setters. UserListAdapter
 * reads ISSECTION to tell header rows from author rows and builds its index letters from the
 * headers' FIRST_NAME.
 */
package com.valdanix.authors;

/** One row of the author index: an author, or (isSection) an A-Z header whose FIRST_NAME is its letter. */
public class AuthorUtils {

	/**
	 * Every text field starts as an empty string, so a getter returns "" for a value never set;
	 * UserListAdapter calls methods on LAST_NAME and TOTAL_BOOKS, so they must not be set to null.
	 */
	private String USER_ID = "";
	private String FIRST_NAME = "";
	private String LAST_NAME = "";
	private String EMAIL = "";
	private String USER_NAME = "";
	private String BIRTH_DATE = "";
	private String DEATH_DATE = "";
	private String AUTHOR_IMAGE = "";
	private String AUTHOR_IMAGE_SMALL = "";
	private String AUTHOR_IMAGE_MEDIUM = "";
	private String AUTHOR_DES = "";
	private String STORE_ID = "";
	private String TOTAL_BOOKS = "";
	/**
	 * False unless set by the section constructor; there is no setter, so an author row cannot
	 * later become a header.
	 */
	private boolean ISSECTION;

	public AuthorUtils() {
	}

	/**
	 * Only FIRST_NAME and ISSECTION are set; the other fields stay empty, and UserListAdapter
	 * shows just FIRST_NAME for a header.
	 */
	public AuthorUtils(String sectionLetter, boolean isSection) {
		this.FIRST_NAME = sectionLetter;
		this.ISSECTION = isSection;
	}

	public boolean isISSECTION() {
		return ISSECTION;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getFIRST_NAME() {
		return FIRST_NAME;
	}

	public void setFIRST_NAME(String fIRST_NAME) {
		FIRST_NAME = fIRST_NAME;
	}

	public String getLAST_NAME() {
		return LAST_NAME;
	}

	/**
	 * UserListAdapter leaves out a last name that is empty or equals "null" in any case, so either
	 * value hides it.
	 */
	public void setLAST_NAME(String lAST_NAME) {
		LAST_NAME = lAST_NAME;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String getBIRTH_DATE() {
		return BIRTH_DATE;
	}

	public void setBIRTH_DATE(String bIRTH_DATE) {
		BIRTH_DATE = bIRTH_DATE;
	}

	public String getDEATH_DATE() {
		return DEATH_DATE;
	}

	public void setDEATH_DATE(String dEATH_DATE) {
		DEATH_DATE = dEATH_DATE;
	}

	public String getAUTHOR_IMAGE() {
		return AUTHOR_IMAGE;
	}

	public void setAUTHOR_IMAGE(String aUTHOR_IMAGE) {
		AUTHOR_IMAGE = aUTHOR_IMAGE;
	}

	public String getAUTHOR_IMAGE_SMALL() {
		return AUTHOR_IMAGE_SMALL;
	}

	public void setAUTHOR_IMAGE_SMALL(String aUTHOR_IMAGE_SMALL) {
		AUTHOR_IMAGE_SMALL = aUTHOR_IMAGE_SMALL;
	}

	public String getAUTHOR_IMAGE_MEDIUM() {
		return AUTHOR_IMAGE_MEDIUM;
	}

	public void setAUTHOR_IMAGE_MEDIUM(String aUTHOR_IMAGE_MEDIUM) {
		AUTHOR_IMAGE_MEDIUM = aUTHOR_IMAGE_MEDIUM;
	}

	public String getAUTHOR_DES() {
		return AUTHOR_DES;
	}

	public void setAUTHOR_DES(String aUTHOR_DES) {
		AUTHOR_DES = aUTHOR_DES;
	}

	public String getSTORE_ID() {
		return STORE_ID;
	}

	public void setSTORE_ID(String sTORE_ID) {
		STORE_ID = sTORE_ID;
	}

	public String getTOTAL_BOOKS() {
		return TOTAL_BOOKS;
	}

	/**
	 * Shown in parentheses after the name by UserListAdapter unless empty; kept as text and never
	 * parsed.
	 */
	public void setTOTAL_BOOKS(String tOTAL_BOOKS) {
		TOTAL_BOOKS = tOTAL_BOOKS;
	}
}
