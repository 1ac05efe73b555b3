/* Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): only the members the app
 * calls; hits are dropped, nothing is sent. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void enableExceptionReporting(boolean activar) {
	}

	public void enableAdvertisingIdCollection(boolean activar) {
	}

	public void enableAutoActivityTracking(boolean activar) {
	}

	public void send(Map<String, String> hit) {
	}
}
