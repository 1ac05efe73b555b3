/*
 * A pluggable ad provider that IntelecAds uses for banners and interstitials when one is set.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;

public interface IntelectAdsNetwork {
	public void cargarBanner(Activity act);
	
	public void cargarInterstitial(Activity act);
}
