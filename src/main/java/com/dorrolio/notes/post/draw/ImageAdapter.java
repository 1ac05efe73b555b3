/*
 * Supplies the tiles for the note grid. The constructor reads note image paths from the
 * SharedPreferences file named by R.string.slug, under keys "nota1" to "notaN" where N is
 * "numNotes". It keeps only the paths that decode as bitmaps and records the numbers of the
 * others. Position 0 is the fixed "add" tile, and position p ≥ 1 shows nombreArchivos[p-1].
 * getView decodes the note file from disk again on every call.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;
	    
	    File[] files;
	    
	    private Activity activity;
	    
	    /**
	     * Paths that decoded, in key order. Index i is shown at grid position i+1.
	     */
	    private ArrayList<String> nombreArchivos = new ArrayList<String>();
	    /**
	     * One-based numbers of notes whose path did not decode, including a missing key, which
	     * reads as "".
	     */
	    private ArrayList<Integer> nombreArreglar = new ArrayList<Integer>();

	    public ImageAdapter(Context c, Activity activity) {
	        mContext = c;
	        this.activity=activity;
	        SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.slug), Context.MODE_PRIVATE);
	        // The default of 1 means "nota1" is checked even when nothing has been stored yet.
	        int nNotes = settings.getInt("numNotes", 1);
	        
	    	for(int i=1;i<=nNotes;i++){
	    		String nomAux="nota"+i;
	    		String aux=settings.getString(nomAux, "");
	    		
	    		// The whole bitmap is decoded here just to test whether the file can be read.
	    		Bitmap bm = BitmapFactory.decodeFile(aux);
	    		
	    		if(bm!=null){	    				    		
		    		nombreArchivos.add(settings.getString(nomAux, ""));
	    		}else{
	    			nombreArreglar.add(i);
	    		}		
	    	}
	    	if(nombreArreglar.size()>0){
	    	}
	    	
	    }
	    
	    private void arreglararchivos(){
	    	SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.slug), Context.MODE_PRIVATE);
	        int nNotes = settings.getInt("numNotes", 1);
	        SharedPreferences.Editor editor = settings.edit();
	        for(int j:nombreArreglar){
	        	for(int i=j;i<nNotes-1;i++){
	        		editor.putString("nota"+(i-1), settings.getString("nota"+String.valueOf(i),""));
	        		editor.putString("fondo_nota"+(i-1), settings.getString("fondo_nota"+String.valueOf(i),""));
	        	}
	        }
	        
	        
	        // Writes the number of readable notes plus one, the same value getCount returns.
	        // commit writes synchronously.
	        editor.putInt("numNotes",nombreArchivos.size()+1);
	        editor.commit();
	        
	    }

	    public int getCount() {
	        // The extra tile is the "add" tile, so with no readable notes the count is 1.
	        return nombreArchivos.size()+1;
	    }
	    
	    public Object getItem(int position) {
	        // Menu passes the returned path to the Editor as the "fondo" extra. The "add" tile has
	        // no item.
	        return position==0 ? null : nombreArchivos.get(position-1);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ImageView imageView;
	    	// The "add" tile draws a transparent 600x420 bitmap over the add background, so it
	    	// takes the same size as the note thumbnails.
	    	if(position==0){
	    		imageView = new ImageView(mContext);
				Bitmap bmt = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.transparente);
				bmt = Bitmap.createScaledBitmap(bmt, 600, 420, true);
				if(convertView==null){
					imageView.setBackgroundResource(R.drawable.add);
			        imageView.setAdjustViewBounds(true);
			        DisplayMetrics displaymetrics = new DisplayMetrics();
		    		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	
		    		float hpx = displaymetrics.ydpi;
		    		float lpx = displaymetrics.xdpi;
		    		System.out.println("dpi!!!! " + lpx);
			        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			        
			        TypedValue outValueLeft = new TypedValue();
			        activity.getResources().getValue(R.dimen.left, outValueLeft, true);
			        float left = outValueLeft.getFloat();
			        
			        TypedValue outValueRight = new TypedValue();
			        activity.getResources().getValue(R.dimen.right, outValueRight, true);
			        float right = outValueRight.getFloat();
			        
			        TypedValue outValueTop = new TypedValue();
			        activity.getResources().getValue(R.dimen.top, outValueTop, true);
			        float top = outValueTop.getFloat();
			        
			        TypedValue outValueBottom = new TypedValue();
			        activity.getResources().getValue(R.dimen.bottom, outValueBottom, true);
			        float bottom = outValueBottom.getFloat();
			        
			        // Padding is screen dpi divided by the left/top/right/bottom dimension
			        // resources, read as plain floats. Example: an xdpi of 320 and a left value of
			        // 16 give 20 px of left padding.
			        imageView.setPadding((int)(lpx/left), (int)(hpx/top), (int)(lpx/right), (int)(hpx/bottom));
				}else{
					// The recycled view replaces the view just created and keeps the padding set
					// when it was first built.
					imageView = (ImageView)convertView;	
				}
				imageView.setImageBitmap(bmt);
				// The background is set again because a recycled view may have shown another tile.
				imageView.setBackgroundResource(R.drawable.add);
	    	}else{
	    		Bitmap bm = BitmapFactory.decodeFile(nombreArchivos.get(position-1));
	    		
	    		imageView = new ImageView(mContext);
	    		// If the file no longer decodes, the new ImageView is returned empty, with no
	    		// image and no background.
	    		if(bm!=null){	    				    		
		    		// Every thumbnail is forced to 600x420, whatever the aspect ratio of the note.
		    		bm = Bitmap.createScaledBitmap(bm, 600, 420, true);
		    	
					if(convertView==null){
						imageView.setBackgroundResource(R.drawable.base_miniaturas);
				        imageView.setAdjustViewBounds(true);
				        DisplayMetrics displaymetrics = new DisplayMetrics();
			    		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
			    		float hpx = displaymetrics.ydpi;
			    		float lpx = displaymetrics.xdpi;
			    		System.out.println("dpi!!!! " + lpx);
				        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				        
				        TypedValue outValueLeft = new TypedValue();
				        activity.getResources().getValue(R.dimen.left, outValueLeft, true);
				        float left = outValueLeft.getFloat();
				        
				        TypedValue outValueRight = new TypedValue();
				        activity.getResources().getValue(R.dimen.right, outValueRight, true);
				        float right = outValueRight.getFloat();
				        
				        TypedValue outValueTop = new TypedValue();
				        activity.getResources().getValue(R.dimen.top, outValueTop, true);
				        float top = outValueTop.getFloat();
				        
				        TypedValue outValueBottom = new TypedValue();
				        activity.getResources().getValue(R.dimen.bottom, outValueBottom, true);
				        float bottom = outValueBottom.getFloat();
				        
				        imageView.setPadding((int)(lpx/left), (int)(hpx/top), (int)(lpx/right), (int)(hpx/bottom));
					}else{
						imageView = (ImageView)convertView;	
					}
					imageView.setImageBitmap(bm);
					imageView.setBackgroundResource(R.drawable.base_miniaturas);
					
				       
		    	}
	    	}
	    	
	        
	        return imageView;
	    }

	   

	}
