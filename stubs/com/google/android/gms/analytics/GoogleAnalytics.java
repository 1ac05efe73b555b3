/* Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which no registry
 * reachable here serves: only the members the app calls; it sends nothing. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context c) {
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int segundos) {
	}

	public Tracker newTracker(String codigo) {
		return new Tracker();
	}
}
