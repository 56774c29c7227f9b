/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: there is no ad server, so
 * every load fails with no fill unless a test has called MobileAds.setFillForTests(true). */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner: its load gets no fill, so it shows nothing. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
