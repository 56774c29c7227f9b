/* Stand-in for an ad network SDK that no registry here serves: it keeps the privacy flags it is
 * given, and nothing more. */
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.Privacy.model.GDPR;

public class Chartboost {
	private static GDPR gdpr;

	public static void addDataUseConsent(Context context, GDPR consent) {
		gdpr = consent;
	}

	public static GDPR getDataUseConsent(Context context) {
		return gdpr;
	}
}
