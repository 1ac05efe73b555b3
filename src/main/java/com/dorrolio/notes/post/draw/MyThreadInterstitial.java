/*
 * Downloads an interstitial ad's JSON on a background thread, chooses the locale entry or "all",
 * and then either asks IntelecAds.mostrarInterstitialAdmob to show a fallback or downloads the ad
 * image. In the second case the UI thread puts the image on a black background in the given
 * ImageView and makes a tap open the ad URL. It also adds a close button to the activity's content
 * frame. The ImageView and the button are stored in IntelecAds.v1 and IntelecAds.v2, and the close
 * handler removes both from that frame.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class MyThreadInterstitial extends Thread {

/**
 * When true, the random fallback is skipped and this ad's own image is always used; only the
 * four-argument constructor can set it.
 */
private boolean forzarNuestro = false;
private ImageView interstitial;
private Activity context;
private String idInterstitial;
private String urlInterstitial;
private Bitmap mIcon_val;

    public MyThreadInterstitial(ImageView i, Activity c, String id, boolean fn){
        // Delegating first lets the three-argument constructor store the views and id and reset
        // the flag to false, and then fn overwrites it.
        this(i, c, id);
        forzarNuestro = fn;
    }

    public MyThreadInterstitial(ImageView i, Activity c, String id){
    forzarNuestro = false;
    interstitial = i;
    context = c;
	idInterstitial = id;
    }
  	        @Override
            public void run() {
                // All your networking logic
                // should be here
                try {

					String urlJson = IntelecAds.servidor + idInterstitial + ".json";
					URL url = new URL(urlJson);
			        URLConnection conn = url.openConnection();
			        
			        StringBuilder builder = new StringBuilder();
			        String line = "";
			        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
			                conn.getInputStream()))) {
			        	while ((line = reader.readLine()) != null) {
			        		builder.append(line);
			        	}
			        }

			        String jsonAnuncio = builder.toString();
			        
					JSONObject datos = new JSONObject (jsonAnuncio);
					
					JSONObject json = datos.getJSONObject("lang");
					
					JSONObject lang;
					
					try {
					    lang = json.getJSONObject(IntelecAds.loc);
					} catch (Exception e) {
						lang = json.getJSONObject("all");
					}

					String img = lang.getString("imgPequenya");
					
					urlInterstitial = lang.getString("url");

					int porcentaje = lang.getInt("porcentaje");

					double rand = Math.random() * 100;

					// With porcentaje 40 and rand 55.2 the fallback runs unless forzarNuestro is
					// true; since rand stays below 100, a porcentaje of 100 never falls back.
					if(rand > porcentaje && !forzarNuestro){  /*fuera del porcentaje propio se usa Admob, salvo que se fuerce el nuestro*/
					
	    			context.runOnUiThread ( new Runnable() {
						public void run() {
							// The fallback receives IntelecAds.getActivity() rather than the
							// context passed to this thread.
							IntelecAds.mostrarInterstitialAdmob(IntelecAds.getActivity(), idInterstitial);
						}
					});
						return;
					}

	    			URL newurl = new URL(img); 
	    			try (InputStream imagen = newurl.openConnection().getInputStream()) {
	    				mIcon_val = BitmapFactory.decodeStream(imagen);
	    			}

	    			context.runOnUiThread ( new Runnable() {
					public void run() {


						interstitial.setBackgroundColor(Color.BLACK);
						interstitial.setImageBitmap(mIcon_val);
						// Recorded so the close handler below can remove it from the content frame
						// together with the button.
						IntelecAds.v1 = interstitial;

                                        		interstitial.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(Intent.ACTION_VIEW, 
								Uri.parse(urlInterstitial)); 
								context.startActivity(i);
                            					}
                    				});
						

						ImageView cerrar = new ImageView(context);
						cerrar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						// A 100 by 100 pixel square pinned top right; added last to the content
						// frame, so it draws above the frame's earlier children.
						cerrar.setLayoutParams(new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT|Gravity.TOP));

						IntelecAds.v2 = cerrar;
						FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);
						fl.addView(cerrar);
					
						cerrar.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);
									// Reads IntelecAds.v1 and v2 at tap time, so it removes
									// whatever views they hold then.
									fl.removeView(IntelecAds.v1);
									fl.removeView(IntelecAds.v2);
								}
                 	                              });

	    			}//fin run
	   		});

                } catch (Exception e) {
                    // Any failure is only printed, and no ad appears.
                    e.printStackTrace();
                }
            }//fin run

  }//fin clase
