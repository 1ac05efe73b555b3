/* Stand-in for AdMob's AdRequest (com.google.android.gms.ads), which no registry reachable here
 * serves: only the members the app calls. */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
