// Stands in for the Facebook Android SDK's LoggingBehavior.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
