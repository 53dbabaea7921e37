// Stands in for the Facebook Android SDK's Profile: the signed-in account's names.
package com.facebook;

public class Profile {

	private static Profile current;

	private final String id;
	private final String firstName;
	private final String lastName;

	public Profile(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		if (old != profile) {
			ProfileTracker.notifyChanged(old, profile);
		}
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * Built here from the first and last name; the SDK's Profile returns the name it was given.
	 */
	public String getName() {
		return firstName + " " + lastName;
	}
}
