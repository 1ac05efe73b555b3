/*
 * A static ad helper whose fields (activity, root, interstitial, adView, red) are shared across
 * all calls. It is set up either with ad-unit ids, through the three-argument inicializar, or with
 * an IntelectAdsNetwork, which then loads banners and interstitials in place of the SDK. Banner,
 * interstitial and app-wall overlays are views added to the activity's content FrameLayout, each
 * handed to a MyThread class that is started at once. primerBanner makes the first
 * mostrarInterstitial use the SDK interstitial and later calls use the overlay. cargarInterstitial
 * must run first, so that interstitial exists when it is shown.
 */
package com.dorrolio.notes.post.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class IntelecAds {
	public static String servidor="https://adserver.example/ads/json/";
	/**
	 * Replaced by the device language code when the three-argument inicializar runs.
	 */
	public static String loc="all";
	public static Activity activity;
	public static String bannerAdmob;
	public static String interstitialAdmob;
	public static View v1;
	public static View v2;
	public static View v3;
	
	/**
	 * Stays false until the first mostrarInterstitial call, which is routed to the SDK
	 * interstitial.
	 */
	public static boolean primerBanner = false;
	
	public static InterstitialAd interstitial;
	public static AdView adView;
	public static FrameLayout root;
	/**
	 * When set, banner and interstitial loading are handed to this network.
	 */
	public static IntelectAdsNetwork red = null;
	
	public static void inicializar(Context c,String bannerAdmob,String interstitialAdmob){
		loc= Locale.getDefault().getLanguage();
		IntelecAds.bannerAdmob=bannerAdmob;
		IntelecAds.interstitialAdmob=interstitialAdmob;
	}
	
	public static void inicializar(Context c,IntelectAdsNetwork ian){
		// Only sets the network. Any ad-unit ids set earlier are kept.
		red=ian;
	}
	
	public static void cargarBanner(Activity c,String id){
		activity=c;
		root=(FrameLayout)c.findViewById(android.R.id.content);
		ImageView banner=new ImageView(c);
		
		MyThreadBanner myThread = new MyThreadBanner(banner,c,id);
		myThread.start();
		
		Resources r = c.getResources();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		
		int width = displaymetrics.widthPixels;

		int height;
		
		// The banner is 90 dp tall on large or bigger screens and 50 dp otherwise. At density 2.0
		// that is 180 or 100 px, spanning the full width at the bottom.
		if ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, r.getDisplayMetrics());
		} else {
			height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
		lp.gravity=Gravity.BOTTOM;
		
		banner.setLayoutParams(lp);
		
		// The view is attached right away, before the thread has anything to show in it.
		root.addView(banner);

	}

	
	public static void cargarAppDia(Activity c,String id){
		// Forces the overlay branch of mostrarInterstitial for this one call, then restores the
		// earlier state.
		boolean temp=primerBanner;
		primerBanner=true;
		mostrarInterstitial(c, id);
		primerBanner=temp;
	}
	
	public static void cargarInterstitial(Activity c){
		activity=c;
		cargarInterstitialAdmob(c);
	}
	
	public static void cargarAppWall(Activity c,String id){
		activity=c;
		root=(FrameLayout)c.findViewById(android.R.id.content);
		MyThreadAppWall myThread = new MyThreadAppWall(c,id);
		myThread.start();
	}
	
	public static void cargarBannerAdmob(Activity c,ViewGroup layout) {
		activity=c;
		
		
		// Ad views are created and added on the UI thread, so this method can be called from any
		// thread.
		c.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				if(red!=null){
					red.cargarBanner(activity);
				}else{
					adView = new AdView(activity);
			         adView.setAdUnitId(bannerAdmob);
			         adView.setAdSize(AdSize.SMART_BANNER);
			         adView.setLayoutParams(new  FrameLayout.LayoutParams(
			                 FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
			                 Gravity.BOTTOM | Gravity.CENTER));
			         root=(FrameLayout)activity.findViewById(android.R.id.content);
			         // The banner goes into the caller's layout. root is only refreshed here.
			         layout.addView(adView);
			         
			         
			         AdRequest adRequest = new AdRequest.Builder().build();
			         
			         adView.loadAd(adRequest);
				}
			}
		});
         
	}
	
	
	public static Activity getActivity(){
		return activity;
	}

	public static void cargarInterstitialAdmob(Activity a) {
		// With a custom network set, nothing is loaded and interstitial keeps its earlier value.
		if(red!=null)
			return;
		
				activity=a;
				
				
						interstitial = new InterstitialAd(a);
						interstitial.setAdUnitId(interstitialAdmob);
						
						
						AdRequest adRequest = new AdRequest.Builder().build();
						
					    interstitial.loadAd(adRequest);
			
	}
	
	@SuppressLint("NewApi")
	public static void mostrarInterstitial(Activity c,String id,Boolean forzarNuestro){
		
		activity=c;
		// The first call uses the SDK interstitial. Every later call builds a full-screen overlay
		// the size of the display in pixels.
		if(!primerBanner){
			primerBanner=true;
			mostrarInterstitialAdmob(c,id);
		}else{
			root=(FrameLayout)c.findViewById(android.R.id.content);
			ImageView interstitial=new ImageView(c);
			
			MyThreadInterstitial myThread = new MyThreadInterstitial(interstitial,c,id,forzarNuestro);
			myThread.start();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			
			int width = displaymetrics.widthPixels;
			int height = displaymetrics.heightPixels;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
			
			interstitial.setLayoutParams(lp);
			
			root.addView(interstitial);
		}
	}
	
	public static void mostrarInterstitial(Activity c,String id){
		mostrarInterstitial(c,id,false);
	}
	
	public static void mostrarInterstitialAdmob(Activity a,String id) {
		if(interstitial != null){
			if (interstitial.isLoaded()) {
		    	interstitial.show();
		    	// A new interstitial is loaded right after showing, so the next call can show it.
		    	cargarInterstitialAdmob(a);
		  	} else {
		    // primerBanner is already true here, so this call takes the overlay branch and does
		    // not come back to this method.
		    mostrarInterstitial(a, id, true);
		  	} 
		}else{
			// Reached when cargarInterstitialAdmob has not created an SDK interstitial, as when
			// red is set.
			red.cargarInterstitial(a);
		}
	}

}
