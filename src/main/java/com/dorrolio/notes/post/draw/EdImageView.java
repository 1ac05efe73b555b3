/*
 * A movable image element for the Editor canvas. It keeps two bitmaps: original, the full image
 * with no side larger than 4095 px, and low, a small copy with the same aspect ratio.
 * setImageBitmap and setImageResource rebuild both bitmaps, so setLow and setOriginal only change
 * which one is shown. The constructor takes its identifier from the Editor and also uses it as the
 * view id. Rotation is applied through the view and remembered in angulo.
 */
package com.dorrolio.notes.post.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class EdImageView extends ImageView implements ObjetoEditorAcciones {
	
	/**
	 * Also set as the view id, so the Editor can find this element with findViewById.
	 */
	int identificador;
	Editor editor;
	
	/**
	 * Passed to setRotation, so the value is in degrees clockwise.
	 */
	double angulo=0;
	
	
	/**
	 * Built at one fifth of the screen width by setImageBitmap, or one tenth by setImageResource,
	 * with its height taken from the aspect ratio.
	 */
	Bitmap low;
	Bitmap original;
	
	public EdImageView(Editor ed) {
		super(ed);
		editor=ed;
		
		FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setScaleType(ImageView.ScaleType.FIT_START);
		this.setAdjustViewBounds(true);
		this.setLayoutParams(lp);
		identificador=ed.getNextId();
		this.setId(identificador);
	}

	@Override
	public void setImageBitmap(Bitmap b) {
		// The cap is applied first so that original and low both come from the capped bitmap.
		b=reescalarBitmap(b);
		original=b;
		super.setImageBitmap(b);
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		int width = metrics.widthPixels/5;	
	   
    //calculate the height to keep the image proportions
	    float proporcion=(float)original.getWidth()/original.getHeight();
	    
	    // Example: on a 1080 px wide screen the width is 216; for a 2000x1000 image proporcion is
	    // 2.0, so the height is 108.
	    int height = (int)(width/proporcion);
	    low =getResizedBitmap(b,  width,  height);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The resource is decoded a second time here, because super.setImageResource does not fill
		// original.
		original=BitmapFactory.decodeResource(getResources(), resId);
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
	
		float proporcion=(float)original.getWidth()/original.getHeight();
		int width = metrics.widthPixels/10;	
	    int height = (int)(width/proporcion);
	    
	    low =getResizedBitmap(original,  width,  height);
	}


	
	/**
	 * Width and height are read before the swap, and the layout is then fixed to them, so the view
	 * keeps its size while it shows the smaller bitmap. Before the first layout both values are 0.
	 */
	public void setLow(){
		int w=this.getWidth();
		int h=this.getHeight();
		// Calls super to skip the override, which would rebuild original and low from the small
		// bitmap.
		super.setImageBitmap(low);
		this.setLayoutParams(new FrameLayout.LayoutParams(w,h));
	}
	
	public void setOriginal(){
		super.setImageBitmap(original);
	}
	
	@Override
	public int getTipoObjeto() {
		return 1;
	}

	@Override
	public int getIdentificador() {
		return this.identificador;
	}
	
	/**
	 * Scales each axis on its own through a Matrix, so the aspect ratio is kept only when the
	 * caller passes proportional sizes. Example: 8000x4000 scaled to 4095x2047 uses factors of
	 * about 0.512 on both axes.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    

	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	 
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

	    return resizedBitmap;

	}

	@Override
	public void rotar(double ang) {
		angulo=ang;
		this.setRotation((float)angulo);
		
	}

	@Override
	public double getAngulo() {
		return angulo;
	}
	
	/**
	 * Bitmaps with both sides under 4096 are returned unchanged. Otherwise the longer side becomes
	 * 4095 and the other side keeps the ratio. Example: 8000x4000 gives proporcion 2.0 and a
	 * result of 4095x2047. A square 5000x5000 takes the height branch and becomes 4095x4095.
	 */
	public Bitmap reescalarBitmap(Bitmap b){
		if(b.getHeight() < 4096 && b.getWidth() < 4096){ // no lo achuntamos
		}else if(b.getWidth()>b.getHeight()){// va por ancho
			float proporcion=(float)b.getWidth()/b.getHeight();
		    int w=4095;
		    int h=(int)(w/proporcion);
			b=getResizedBitmap(b,  w,  h);
		}else{// entonces es por alto
			float proporcion=(float)b.getWidth()/b.getHeight();
		    int h=4095;
		    int w=(int)(h*proporcion);
			b=getResizedBitmap(b,  w,  h);
		}
		return b;
	}
	
	public void voltear(){
		Matrix matrix = new Matrix();
		// A negative x scale mirrors the image horizontally.
		matrix.preScale(-1.0f, 1.0f);
		original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
		// Goes through the overriding setImageBitmap, so low is rebuilt from the mirrored image as
		// well.
		this.setImageBitmap(original);
	} 

}
