/*
 * Loads a small banner ad on a background thread. It downloads the ad's JSON, chooses the locale
 * entry or "all", and then either calls IntelecAds.cargarBannerAdmob or downloads the image. On
 * the UI thread it then shows the image in the given ImageView, and a tap opens the ad's URL with
 * an ACTION_VIEW intent.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class MyThreadBanner extends Thread {

private ImageView banner;
private Activity context;
private String idBanner;
private String urlBanner;
/**
 * Kept in a field so the UI-thread Runnable can read what the worker thread decoded; BitmapFactory
 * returns null when the bytes are not an image, which leaves the view blank.
 */
private Bitmap mIcon_val;

    public MyThreadBanner(ImageView b, Activity c, String id){
    banner = b;
    context = c;
	idBanner = id;
    }
  	        @Override
            public void run() {
                // All your networking logic
                // should be here
                try {

					String urlJson = IntelecAds.servidor + idBanner + ".json";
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

					// "imgPequenya" gives the image address and "url" the tap target; getString
					// throws if either is absent, which ends the run in the catch below.
					String img = lang.getString("imgPequenya");
					
					urlBanner = lang.getString("url");

					int porcentaje = lang.getInt("porcentaje");

					double rand = Math.random() * 100;

					// rand is in [0, 100), so porcentaje 80 sends about 20% of calls to the
					// fallback and keeps the rest for this ad.
					if(rand > porcentaje){  /*fuera del porcentaje propio se usa Admob*/

						IntelecAds.cargarBannerAdmob(context, IntelecAds.root);
						return;
						
					}

	    			URL newurl = new URL(img); 
	    			// try-with-resources closes the image stream even when decoding throws.
	    			try (InputStream imagen = newurl.openConnection().getInputStream()) {
	    				mIcon_val = BitmapFactory.decodeStream(imagen);
	    			}
	    			context.runOnUiThread ( new Runnable() {
											public void run() {
												banner.setImageBitmap(mIcon_val);
												banner.setOnClickListener(new View.OnClickListener() {
													public void onClick(View v) {
														Intent i = new Intent(Intent.ACTION_VIEW, 
														Uri.parse(urlBanner)); 
														context.startActivity(i);
													}
									                  });

					    			}//fin run
					  });

                } catch (Exception e) {
                    // Any failure, whether network, JSON or a missing key, is only printed, and
                    // the banner is left unchanged.
                    e.printStackTrace();
                }
            }//fin run

  }//fin clase
