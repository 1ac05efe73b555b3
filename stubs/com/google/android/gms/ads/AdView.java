/* Stand-in for AdMob's AdView (com.google.android.gms.ads): a plain, empty View the app adds to its
 * layout; it loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context c) {
		super(c);
	}

	public void setAdUnitId(String id) {
	}

	public void setAdSize(AdSize tamanyo) {
	}

	public void loadAd(AdRequest peticion) {
	}
}
