/* Stand-in for an ad network SDK that no registry here serves: it keeps the privacy flags it is
 * given, and nothing more. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
	private static boolean hasUserConsent;
	private static boolean isAgeRestrictedUser;

	public static void setHasUserConsent(boolean consent, Context context) {
		hasUserConsent = consent;
	}

	public static boolean hasUserConsent(Context context) {
		return hasUserConsent;
	}

	public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
		isAgeRestrictedUser = ageRestricted;
	}

	public static boolean isAgeRestrictedUser(Context context) {
		return isAgeRestrictedUser;
	}
}
