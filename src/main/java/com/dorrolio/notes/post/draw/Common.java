/*
 * Wraps Google Analytics tracking and the IntelecAds helper behind one class. The static
 * analytics() builds the shared tracker that eventoAnalytics() uses, so analytics() has to run
 * first. Each instance loader stores the given activity in a static field. It then initializes
 * IntelecAds with the two ad unit strings if the static inicializado flag is still false, and
 * requests one kind of ad. Interstitials are rate-limited through the static ultimoInterstitial
 * timestamp.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;


public class Common {

	public static Activity activity;

	public static Activity contextoThread;

	public static boolean inicializado = false;

	public static Tracker tracker;
	/**
	 * Minimum gap between interstitials, in milliseconds: 60000 ms is one minute.
	 */
	public static final int TIEMPO_ENTRE_INTERSTITIALS = 60000;



	public static final String tagNuestroBanner = "1435044411";
	public static final String tagNuestroInterstitial="1435044412";

	public static final String tagAppDia="1435044420";

	public static final String tagAppWall="1435044415";

	public static GoogleAnalytics analytics;
	static String codigoGA = "UA-00000000-0";


	/**
	 * Epoch milliseconds of the last interstitial shown. It is static, so the limit holds across
	 * instances, and starting at 0 lets the first call through.
	 */
	static long ultimoInterstitial=0;


	boolean interston=false;
	boolean ismenu=false;




	LinearLayout bannerWrapper;

	String bannerAdmob = "ca-app-pub-0000000000000000/0000000000";
	String interstitialAdmob = "ca-app-pub-0000000000000000/1111111111";


	public static void analytics(Activity c) {
		 analytics = GoogleAnalytics.getInstance(c);
		 // The local dispatch period is in seconds, so queued hits are sent in batches every 1800
		 // s, or 30 minutes.
		 analytics.setLocalDispatchPeriod(1800);

		 tracker = analytics.newTracker(codigoGA);
		 tracker.enableExceptionReporting(true);
		 tracker.enableAdvertisingIdCollection(true);
		 tracker.enableAutoActivityTracking(true);



	}

	public static void eventoAnalytics(String categoria, String accion, long cantidad)
	{
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(categoria)
				.setAction(accion)
				.setValue(cantidad)
				.build());


	}

	/**
	 * Unlike the other loaders, this one reinitializes IntelecAds whatever inicializado says, then
	 * preloads an interstitial.
	 */
	public void inicializar(Activity context) {

		activity=context;

		IntelecAds.inicializar(context,  bannerAdmob,  interstitialAdmob);

		IntelecAds.cargarInterstitial(context);


		inicializado=true;
	}


	public void cargarAppDay(Activity context){


		activity=context;

		if (!inicializado){
			IntelecAds.inicializar(context,  bannerAdmob, interstitialAdmob);

		}
		inicializado=true;

		IntelecAds.cargarAppDia(context, tagAppDia);


	}


	public void cargarBannerOp(Activity context){
		activity=context;

		if (!inicializado){
			IntelecAds.inicializar(context, bannerAdmob, interstitialAdmob);
			inicializado=true;
		}


		IntelecAds.cargarBanner(context, tagNuestroBanner);

	}




	public void cargarInterstitialOp(Activity context){
		try{
			activity=context;

			long tiempoactual=System.currentTimeMillis();

			// Example: an interstitial shown at t=100000 and a call at 130000 give 30000, below
			// 60000, so the call is skipped. A call at 160000 passes and resets the timestamp.
			if (tiempoactual-ultimoInterstitial>=TIEMPO_ENTRE_INTERSTITIALS){

				ultimoInterstitial=System.currentTimeMillis();

				interston=true;
				if (!inicializado){
					IntelecAds.inicializar(context, bannerAdmob, interstitialAdmob);
					inicializado=true;
				}
				IntelecAds.mostrarInterstitial(context,tagNuestroInterstitial);


			}

		} catch (Exception e) {
			// Failures are only logged at debug level, so a failed show never reaches the caller.
			Log.d("", "aaa: "+e.toString());
		}
	}





	public void cargarMasApps(Activity context) {

		activity=context;

		if (!inicializado) {
			IntelecAds.inicializar(context,  bannerAdmob, interstitialAdmob);
		}
		inicializado=true;

		IntelecAds.cargarAppWall(context, tagAppWall);



	}


}
