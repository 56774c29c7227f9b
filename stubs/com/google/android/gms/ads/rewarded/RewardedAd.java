/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server, so
 * every load fails with no fill unless a test has called MobileAds.setFillForTests(true). */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		MobileAds.answerLoad(new RewardedAd(), loadCallback);
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/** Shows the ad, which the user watches to the end: the reward comes before it closes. */
	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
		}
		listener.onUserEarnedReward(new RewardItem() {
		});
		if (callback != null) {
			callback.onAdDismissedFullScreenContent();
		}
	}
}
