/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server, so
 * every load fails with no fill unless a test has called MobileAds.setFillForTests(true). */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
	public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
	public static final String MAX_AD_CONTENT_RATING_G = "G";

	private final Builder values;

	/**
	 * The stub keeps the builder itself instead of copying its values, so later setter calls on
	 * that builder also change this configuration, unlike the SDK, whose build() fixes the values.
	 */
	private RequestConfiguration(Builder values) {
		this.values = values;
	}

	public Builder toBuilder() {
		return new Builder()
				.setTagForChildDirectedTreatment(values.childDirected)
				.setTagForUnderAgeOfConsent(values.underAgeOfConsent)
				.setMaxAdContentRating(values.maxAdContentRating)
				.setTestDeviceIds(values.testDeviceIds);
	}

	public int getTagForChildDirectedTreatment() {
		return values.childDirected;
	}

	public int getTagForUnderAgeOfConsent() {
		return values.underAgeOfConsent;
	}

	public String getMaxAdContentRating() {
		return values.maxAdContentRating;
	}

	public static class Builder {
		int childDirected = -1;
		int underAgeOfConsent = -1;
		String maxAdContentRating = "";
		List<String> testDeviceIds = new ArrayList<>();

		public Builder setTagForChildDirectedTreatment(int tag) {
			childDirected = tag;
			return this;
		}

		public Builder setTagForUnderAgeOfConsent(int tag) {
			underAgeOfConsent = tag;
			return this;
		}

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public Builder setTestDeviceIds(List<String> ids) {
			testDeviceIds = new ArrayList<>(ids);
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(this);
		}
	}
}
