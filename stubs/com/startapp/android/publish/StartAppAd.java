/* Stand-in for StartApp's StartAppAd (com.startapp.android.publish): only the members the app calls;
 * it loads and shows no ad, so back and pause go on as usual. */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context c) {
	}

	public void load() {
	}

	public void onBackPressed() {
	}

	public void onPause() {
	}
}
