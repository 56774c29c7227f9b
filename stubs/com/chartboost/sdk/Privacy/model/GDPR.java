/* Stand-in for an ad network SDK that no registry here serves: it keeps the privacy flags it is
 * given, and nothing more. */
package com.chartboost.sdk.Privacy.model;

public class GDPR {
	public enum GDPR_CONSENT {
		NON_BEHAVIORAL,
		BEHAVIORAL
	}

	private final GDPR_CONSENT consent;

	public GDPR(GDPR_CONSENT consent) {
		this.consent = consent;
	}

	public GDPR_CONSENT getConsent() {
		return consent;
	}
}
