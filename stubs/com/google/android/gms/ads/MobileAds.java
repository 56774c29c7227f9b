/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server, so
 * every load fails with no fill unless a test has called MobileAds.setFillForTests(true). */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
	private static boolean fill;

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		listener.onInitializationComplete(new InitializationStatus() {});
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	/** For tests only: makes later loads answer with an ad. */
	public static void setFillForTests(boolean fillLoads) {
		fill = fillLoads;
	}

	/** Answers a load on the main thread, as the SDK does: the ad when filling, else no fill. */
	public static <T> void answerLoad(T ad, LoadCallback<T> callback) {
		boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (filled) {
				callback.onAdLoaded(ad);
			} else {
				callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
			}
		});
	}

	public interface LoadCallback<T> {
		void onAdLoaded(T ad);

		void onAdFailedToLoad(LoadAdError error);
	}
}
