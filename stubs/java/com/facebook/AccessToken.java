// Stands in for the Facebook Android SDK's AccessToken: the token of the signed-in account
// (the stand-in's user id is the account's e-mail).
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String userId, Collection<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		current = token;
		if (old != token) {
			AccessTokenTracker.notifyChanged(old, token);
		}
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + token + " permissions:" + permissions + "}";
	}
}
