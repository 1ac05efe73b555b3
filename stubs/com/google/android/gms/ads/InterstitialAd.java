/* Stand-in for AdMob's InterstitialAd (com.google.android.gms.ads): it never loads, so the app falls
 * back to its own house interstitial. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context c) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest peticion) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
