/* Stand-in for StartApp's StartAppSDK (com.startapp.android.publish), which no registry reachable here
 * serves: only the member the app calls; it shows no ads. */
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {

	public static void init(Activity a, String desarrollador, String app, boolean retorno) {
	}
}
