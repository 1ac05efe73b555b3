/*
 * Fetches an ad's JSON description on a background thread, picks the entry for the current locale,
 * and then either hands off to IntelecAds.cargarInterstitialAdmob or overlays a full-screen
 * WebView with a close button on the activity's content frame. Network and parsing stay in run(),
 * while all view work is posted with runOnUiThread because Android views may only be touched on
 * the UI thread. The web view and close button are also stored in IntelecAds.v1 and IntelecAds.v2,
 * which the close handler reads back to remove both.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

class MyThreadAppWall extends Thread {

private Activity context;
private String idAppWall;
private String urlAppWall;

    public MyThreadAppWall(Activity c, String id){
    context = c;
	idAppWall = id;
    }
  	        @Override
            public void run() {
                // All your networking logic
                // should be here
                try {

					// The JSON address is the IntelecAds.servidor prefix followed directly by the
					// id and ".json", so the prefix must end exactly where the id begins.
					String urlJson = IntelecAds.servidor + idAppWall + ".json";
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
					
					// Any exception from the locale lookup, such as a missing key, falls back to
					// the "all" entry; if that is missing too, the exception reaches the outer
					// catch and nothing is shown.
					try {
					    lang = json.getJSONObject(IntelecAds.loc);
					} catch (Exception e) {
						lang = json.getJSONObject("all");
					}

					urlAppWall = lang.getString("url");

					int porcentaje = lang.getInt("porcentaje");

					// rand lies in [0, 100), so with porcentaje 30 about 70% of calls take the
					// fallback branch, and a porcentaje of 100 or more never does.
					double rand = Math.random() * 100;

					if(rand > porcentaje){  /*fuera del porcentaje propio se usa Admob*/

						context.runOnUiThread ( new Runnable() {
										public void run() {
											IntelecAds.cargarInterstitialAdmob(context);
										}
										});
						return;
						
					}
					
	context.runOnUiThread ( new Runnable() {
					public void run() {


// The content root is a FrameLayout that stacks children in the order they are added, so views
// added here sit above the app's own layout.
FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);

WebView wv = new WebView(context);

wv.getSettings().setJavaScriptEnabled(true);

IntelecAds.v1 = wv;

DisplayMetrics displaymetrics = new DisplayMetrics();
context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

int width = displaymetrics.widthPixels;
int height = displaymetrics.heightPixels;

FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

wv.setLayoutParams(lp);

wv.loadUrl(urlAppWall);
 
fl.addView(wv);

// Added after the web view so it is drawn on top of it, as a 100 by 100 pixel square in the top
// end corner.
ImageView cerrar = new ImageView(context);
cerrar.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

cerrar.setLayoutParams(new FrameLayout.LayoutParams(100, 100, Gravity.TOP|Gravity.END));

IntelecAds.v2 = cerrar;

fl.addView(cerrar);

cerrar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes whatever views IntelecAds.v1 and v2 hold when tapped, not the
						// local references captured here.
						FrameLayout fl = (FrameLayout) context.findViewById(android.R.id.content);
						fl.removeView(IntelecAds.v2);
						fl.removeView(IntelecAds.v1);
					}
});


	    			}//fin run
	  });
					
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//fin run

  }//fin clase
