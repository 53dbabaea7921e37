/*
 * Carries a postal and contact address as eight strings and lets it pass between Android
 * components as a Parcelable. writeToParcel and CREATOR move the fields in one fixed order.
 */
package com.valdanix.commonsutils;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressDetail implements Parcelable {

	/**
	 * Package-private fields that stay null until set.
	 */
	String fname;
	String lname;
	String email;
	String address;
	String city;
	String zip_postal;
	String country;
	String phone;
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getLname() {
		return lname;
	}
	public void setLname(String lname) {
		this.lname = lname;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getZip_postal() {
		return zip_postal;
	}
	public void setZip_postal(String zip_postal) {
		this.zip_postal = zip_postal;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * No file descriptors are written, so there are no content flags.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match createFromParcel exactly, since a parcel holds values without
	 * names; a new field must be added at the same point in both.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fname);
		dest.writeString(lname);
		dest.writeString(email);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(zip_postal);
		dest.writeString(country);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<AddressDetail> CREATOR = new Parcelable.Creator<AddressDetail>() {
		public AddressDetail createFromParcel(Parcel in) {
			AddressDetail a = new AddressDetail();
			a.fname = in.readString();
			a.lname = in.readString();
			a.email = in.readString();
			a.address = in.readString();
			a.city = in.readString();
			a.zip_postal = in.readString();
			a.country = in.readString();
			a.phone = in.readString();
			return a;
		}

		// Lets the framework build typed arrays when it unparcels several addresses.
		public AddressDetail[] newArray(int size) {
			return new AddressDetail[size];
		}
	};
}
