/*
 * A drawing surface that keeps each finished stroke as a Path in graphics, with its Paint at the
 * same index in paintList. onDraw paints the newest background bitmap first, then every stored
 * path with its paint. For most tools, a touch-down calls nuevoPaint to append a new path/paint
 * pair, and each move extends that path. The PINCEL brush instead draws nine parallel strands
 * whose spread follows the horizontal finger speed. On release these strands are painted into the
 * fondo2 bitmap and dropped from the lists. The tool is re-read from the Editor on every touch
 * event and in nuevoPaint.
 */
package com.dorrolio.notes.post.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;

public class DrawView extends View {

	private Path path;
	/**
	 * Parallel to paintList: entry i is drawn with paint i. nuevoPaint adds to both lists, and
	 * deshacer and savepaths remove from both, which keeps their lengths equal.
	 */
	private ArrayList<Path> graphics;
	Paint currentPaintObject;
	private ArrayList<Paint> paintList;

	Editor editor ;
	private int tipoPincel;

	/**
	 * Tool codes compared against the value returned by editor.gettipopincel().
	 */
	private final int GOMA=0, LAPIZ=1, BOLI=2, FOSFI=3, PINCEL=4, ROTU=5, CRAYON=6;

	/**
	 * Default stroke width per tool. tamanyo starts at 0, and only a positive tamanyo overrides
	 * these defaults in nuevoPaint.
	 */
	private float tamanyo, tamanyoGoma=40, tamanyoLapiz=5, tamanyoBoli=9,
			tamanyoRotu=20,tamanyoFosfi=28,tamanyoCrayon=20;
	int colorActual;



	/**
	 * Bitmap scaled to the full display size; finished brush strokes are painted onto it
	 * permanently by savepaths.
	 */
	private Bitmap fondo2;
    /**
     * The nine strands of the PINCEL brush. path1 runs through the touch point, and the others are
     * offset diagonally from it by fractions of dif.
     */
    private Path path1=new Path(),path2=new Path(),path3=new Path(),path4=new Path(),path5=new Path(),
    		path6=new Path(),path7=new Path(),path8=new Path(),path9=new Path();
    /**
     * dif holds the current strand spread and is copied from radius whenever radius changes.
     */
    private float x=0,y=0,dif;
    float lastX=x, lastY=y, radius=0.1f;
    private Paint brush0,brush1,brush2,brush3,brush4,brush5,brush6;
    private VelocityTracker mVelocityTracker = null;
    private float timedown=0,timemove=0;

    /**
     * Background bitmaps; onDraw draws only the last entry.
     */
    private ArrayList<Bitmap> fondos = new ArrayList<>();
    int ultmfondo=0,otrofondo=0;


	/**
	 * Starts with the given colour and the LAPIZ tool, and builds brush4, the round-capped stroke
	 * of width 5 that all nine strands share.
	 */
	public DrawView(Editor context, int color) {
		super(context);
		editor = context;
		colorActual = color;
		tipoPincel = LAPIZ;

		graphics = new ArrayList<Path>();
		paintList = new ArrayList<Paint>();


		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		fondo2 = BitmapFactory.decodeResource(getResources(), R.drawable.transparente);
		fondo2 = Bitmap.createScaledBitmap(fondo2, dm.widthPixels, dm.heightPixels, false);

		brush4=new Paint();
		brush4.setDither(false);
		brush4.setColor(colorActual);
		brush4.setStyle(Paint.Style.STROKE);
		brush4.setStrokeJoin(Paint.Join.ROUND);
		brush4.setStrokeCap(Paint.Cap.ROUND);
		brush4.setStrokeWidth(5);
		brush4.setAntiAlias(true);
		brush4.setStrokeMiter(2f);
	}




	/**
	 * onTouchEvent and nuevoPaint overwrite tipoPincel from the editor, so this value lasts only
	 * until the next touch.
	 */
	public void setHerramienta(int i){
		tipoPincel = i;
	}

	/**
	 * Applies to strokes started afterwards. Earlier strokes keep their own Paint objects, while
	 * the shared brush4 is recoloured only in nuevoPaint and savepaths.
	 */
	public void setColor(int color){
		colorActual = color;
	}



	@Override
	protected void onDraw(Canvas canvas) {
		// The background is drawn first so the strokes lie on top of it.
		if(fondos.size()>0){
			int posfondo = fondos.size()-1;
			canvas.drawBitmap(fondos.get(posfondo),0,0,null);
		}
		// paintIndex walks paintList in step with graphics, which relies on both lists having the
		// same length.
		int paintIndex = 0;
		for (Path p : graphics) {
			currentPaintObject = paintList.get(paintIndex);
			if (p != null) {
				canvas.drawPath(p, currentPaintObject);
			}
			paintIndex++;
		}
		// The strands of the brush stroke in progress are shown only while PINCEL is active.
		if(tipoPincel==PINCEL){
		    canvas.drawPath(path1, brush4);
		    canvas.drawPath(path2, brush4);
		    canvas.drawPath(path3, brush4);
		    canvas.drawPath(path4, brush4);
		    canvas.drawPath(path5, brush4);
		    canvas.drawPath(path6, brush4);
		    canvas.drawPath(path7, brush4);
		    canvas.drawPath(path8, brush4);
		    canvas.drawPath(path9, brush4);
		}

	}


	/**
	 * Compounds with each call: 10 becomes 15. A 1.5 step followed by a 0.75 step leaves 1.125 of
	 * the start, and a size of 0 stays 0.
	 */
	public void aumentarTamanyo(){
		tamanyo = tamanyo * 1.5f;
	}

	public void reducirTamanyo(){
		tamanyo = tamanyo * 0.75f;
	}

	/**
	 * contWidth/10 is integer division: a width of 1085 gives 108, and perc 0.5 then gives 54.
	 */
	public void setTamPerc(float perc){
		int contWidth=editor.getContenedorWidth();

		float tam=contWidth/10;
		tamanyo=tam*perc;
	}

	public void setStrokewidth(float strokew){
		tamanyo=strokew;
	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first pointer's position is used for the current sample.
		float touchX = event.getX(0);
		float touchY = event.getY(0);


		tipoPincel = editor.gettipopincel();

		switch (tipoPincel){

		case PINCEL:

		    switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                x=touchX;
                y=touchY;
                lastX=x;
                lastY=y;

                
                // Fresh strand paths on every touch-down. The previous strands were already handed
                // to graphics and baked into the bitmap, so they must not be extended.
                path1=new Path();
                path2=new Path();
                path3=new Path();
                path4=new Path();
                path5=new Path();
                path6=new Path();
                path7=new Path();
                path8=new Path();
                path9=new Path();

                path1.moveTo(touchX,touchY);
                path2.moveTo(touchX,touchY);
                path3.moveTo(touchX,touchY);
                path4.moveTo(touchX,touchY);
                path5.moveTo(touchX,touchY);
                path6.moveTo(touchX,touchY);
                path7.moveTo(touchX,touchY);
                path8.moveTo(touchX,touchY);
                path9.moveTo(touchX,touchY);
                
                // A circle of radius 0.1, stroked with width 5, leaves a dot, so a tap without
                // movement still marks each strand.
                path1.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path1.lineTo(touchX, touchY);

                path2.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path2.lineTo(touchX, touchY);

                path3.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path3.lineTo(touchX, touchY);

                path4.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path4.lineTo(touchX, touchY);

                path5.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path5.lineTo(touchX, touchY);

                path6.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path6.lineTo(touchX, touchY);

                path7.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path7.lineTo(touchX, touchY);

                path8.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path8.lineTo(touchX, touchY);

                path9.addCircle(touchX, touchY,0.1f, Path.Direction.CW);
                path9.lineTo(touchX, touchY);
                // One VelocityTracker is kept across strokes: it is obtained once and cleared on
                // every new touch-down.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);
                
                return true;
            case MotionEvent.ACTION_MOVE:

                mVelocityTracker.addMovement(event);

                // A unit of 1 gives velocity in pixels per millisecond, and abs() keeps only the
                // speed.
                mVelocityTracker.computeCurrentVelocity(1);
                double xVel = Math.abs(mVelocityTracker.getXVelocity());
                System.err.println("!!!!!!!!!!!!!!! velocidad ="+xVel);
                
                // The spread between the brush strands follows the horizontal speed, in px/ms
                if(xVel<0){
                    if (radius < 7){
                    	radius+=2;
                 	    dif=radius;                        
                    }else if (radius > 7){
                    	radius-=2;
                    	dif=radius;
                    }
                    
                }else if(xVel<2){
                    // Each band moves radius 2 toward the band's target, so radius hovers around
                    // it. Example: radius starts at 0.1 and xVel is 3, so the target is 2. The
                    // first move gives 2.1, the next 0.1, then 2.1 again. If radius equals the
                    // target, nothing changes and dif keeps its value.
                    if (radius < 5){
                    	radius+=2;
                 	    dif=radius;                     
                    }
                    else if (radius > 5)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                }else if(xVel<4){
                    if (radius < 2)
                    {
                    	radius+=2;
                 	    dif=radius;                        
                    }
                    else if (radius > 2)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                 }else if(xVel<8){
                    if (radius < 1)
                    {
                    	radius+=2;
                 	    dif=radius;                          
                    }
                    else if (radius > 1)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                 }else if(xVel<10){
                    if (radius < 0.8f)
                    {
                    	radius+=2;
                 	    dif=radius;                         
                    }
                    else if (radius > 0.8f)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                 }else if(xVel<13){
                    if (radius < 0.6f)
                    {
                    	radius+=2;
                 	    dif=radius;                       
                    }
                    else if (radius > 0.6f)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                 }else if(xVel<18){
                    if (radius < 0.4f)
                    {
                    	radius+=2;
                 	    dif=radius;                        
                    }
                    else if (radius > 0.4f)
                    {
                    	radius-=2;
                    	dif=radius;
                    }
                 }else if(xVel<20){
                    if (radius < 0.2f)
                    {
                    	radius+=2;
                 	    dif=radius;                     
                    }
                    else if (radius > 0.2f)
                    {
                    	radius-=2;
                    	dif=radius;
                    }	
                 }else{
	                    // Above 20 px/ms the step shrinks to 0.1 toward 0.1, which keeps the
	                    // strands almost together.
	                    if (radius < 0.1f)
	                    {
	                    	radius+=0.1;
	                 	    dif=radius;                       
	                    }
	                    else if (radius > 0.1f)
	                    {
	                    	radius-=0.1;
	                    	dif=radius;
	                    }
                 }

                // A move event carries the batched intermediate samples. Replaying them keeps fast
                // strokes from becoming straight jumps, and incReserve only hints at the number of
                // points to come.
                int historySize = event.getHistorySize();
                int pointercount = event.getPointerCount();
                
                System.out.println("historySize "+historySize+" pointercount "+pointercount);
                
                for (int h = 0; h < historySize; h += 1) {                 
                    path1.incReserve(historySize);
                    path2.incReserve(historySize);
                    path3.incReserve(historySize);
                    path4.incReserve(historySize);
                    path5.incReserve(historySize);
                    path6.incReserve(historySize);
                    path7.incReserve(historySize);
                    path8.incReserve(historySize);
                    path9.incReserve(historySize);
                    // Historical points of every pointer are appended to the same nine paths.
                    for(int p=0;p<pointercount;p+=1){
	                    float currX = event.getHistoricalX(p, h);
	                    float currY = event.getHistoricalY(p, h);
	                    path1.lineTo(currX, currY);
	                    // The strands pair off symmetrically around path1 along the diagonal. With
	                    // dif 2.1, path2/path3 sit about ±1.75 px off, path8/path9 ±1.24,
	                    // path5/path6 ±0.95 and path4/path7 ±0.78.
	                    path8.lineTo(currX+dif/1.7f, currY+dif/1.7f);
	                    path9.lineTo(currX-dif/1.7f, currY-dif/1.7f);
	                    path7.lineTo(currX-dif/2.7f, currY-dif/2.7f);
	                    path4.lineTo(currX+dif/2.7f, currY+dif/2.7f);
	                    path5.lineTo(currX+dif/2.2f, currY+dif/2.2f);
	                    path6.lineTo(currX-dif/2.2f, currY-dif/2.2f);

	                    path2.lineTo(currX+dif/1.2f, currY+dif/1.2f);
	                    path3.lineTo(currX-dif/1.2f, currY-dif/1.2f);
                    }
                }
	            // Each strand then ends at the current sample, using the same offsets as the
	            // historical points.
	            path1.lineTo(touchX, touchY);
	            
	            path8.lineTo(touchX+dif/1.7f, touchY+dif/1.7f);
	            path9.lineTo(touchX-dif/1.7f, touchY-dif/1.7f);
	            path7.lineTo(touchX-dif/2.7f, touchY-dif/2.7f);
	            path4.lineTo(touchX+dif/2.7f, touchY+dif/2.7f);
	            path5.lineTo(touchX+dif/2.2f, touchY+dif/2.2f);
	            path6.lineTo(touchX-dif/2.2f, touchY-dif/2.2f);

	            path2.lineTo(touchX+dif/1.2f, touchY+dif/1.2f);
	            path3.lineTo(touchX-dif/1.2f, touchY-dif/1.2f);

                lastX = touchX;
                lastY = touchY;
             
                postInvalidate();
            return true;
            case MotionEvent.ACTION_UP:
                
                // Release closes the stroke. path1 gets an end dot of radius/3, all strands meet
                // at the final point, and radius is reset to 0.1 for the next stroke.
                path1.addCircle(touchX, touchY, (radius/3), Path.Direction.CW);
                path1.lineTo(touchX, touchY);
                
                path2.lineTo(touchX, touchY);
                path3.lineTo(touchX, touchY);
                path4.lineTo(touchX, touchY);
                path5.lineTo(touchX, touchY);
                path6.lineTo(touchX, touchY);
                path7.lineTo(touchX, touchY);
                path8.lineTo(touchX, touchY);
                path9.lineTo(touchX, touchY);
                radius=0.1f;

                // nuevoPaint in PINCEL mode adds the nine strands and bakes them into the bitmap
                // through savepaths.
                nuevoPaint ();
                editor.seleccionarPincel();
                postInvalidate();
            return false;
            default:
	            return false;
            }
		default:
			switch (event.getAction()) {
			// For every other tool, a touch-down creates a new path/paint pair and starts the path
			// at the finger. A move breaks out of this switch and is handled below.
			case MotionEvent.ACTION_DOWN:
				nuevoPaint();
				path.moveTo(touchX, touchY);
				return true;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				postInvalidate();
				break;
			default:
				return false;
			}
			// An up event ends the stroke with false. A move event appends a straight segment to
			// the current path and redraws.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				path.lineTo(touchX, touchY);
				postInvalidate();
				return true;
			}
			break;
		}
		
		return false;
	}
	
	
	/**
	 * Builds a new Paint for the current tool. Each tool except PINCEL also starts a new Path, and
	 * the two are appended together so the lists stay aligned.
	 */
	public void nuevoPaint() {

		tipoPincel = editor.gettipopincel();
		Paint mpaint = new Paint();
		switch (tipoPincel){
		// The eraser draws opaque white instead of clearing pixels.
		case GOMA:

			path = new Path();

				mpaint.setDither(false);
				mpaint.setColor(Color.WHITE);
				mpaint.setStyle(Paint.Style.STROKE);
				mpaint.setAntiAlias(true);
				mpaint.setStrokeMiter(2f);
				mpaint.setStrokeWidth(tamanyoGoma);
				mpaint.setStrokeJoin(Paint.Join.ROUND);
				mpaint.setStrokeCap(Paint.Cap.ROUND);
				
			paintList.add(mpaint);
			graphics.add(path);
		break;

		case LAPIZ:

			path = new Path();

				mpaint.setDither(false);
				mpaint.setColor(colorActual);
				mpaint.setStyle(Paint.Style.STROKE);
				mpaint.setAntiAlias(true);
				mpaint.setStrokeMiter(2f);
				mpaint.setStrokeWidth(tamanyoLapiz);
				mpaint.setStrokeJoin(Paint.Join.ROUND);
				mpaint.setStrokeCap(Paint.Cap.ROUND);
			
			paintList.add(mpaint);
			graphics.add(path);
		break;

		case BOLI:
			path = new Path();

				mpaint.setDither(false);
				mpaint.setColor(colorActual);
				mpaint.setStyle(Paint.Style.STROKE);
				// A shadow in the stroke colour, blurred by 5 px and offset by 1 px, gives the pen
				// a soft edge.
				mpaint.setShadowLayer(5f, 1f, 1f, colorActual);
				mpaint.setAntiAlias(true);
				mpaint.setStrokeMiter(2f);
				mpaint.setStrokeWidth(tamanyoBoli);
				mpaint.setStrokeJoin(Paint.Join.ROUND);
				mpaint.setStrokeCap(Paint.Cap.ROUND);			

			paintList.add(mpaint);
			graphics.add(path);
		break;
		
		case FOSFI:
			path = new Path();

				mpaint.setDither(false);
				mpaint.setColor(colorActual);
				mpaint.setStyle(Paint.Style.STROKE);
				mpaint.setAntiAlias(true);
				mpaint.setStrokeMiter(2f);
				mpaint.setStrokeWidth(tamanyoFosfi);
				// Miter joins, square caps and alpha 100 of 255 make a translucent highlighter
				// stroke.
				mpaint.setStrokeJoin(Paint.Join.MITER);
				mpaint.setStrokeCap(Paint.Cap.SQUARE);
				mpaint.setAlpha(100);
		
			paintList.add(mpaint);
			graphics.add(path);
			break;
	// The nine strands are added with nine references to the shared brush4. savepaths then bakes
	// them and removes these same eighteen entries again.
	case PINCEL:
		graphics.add(path1);
		graphics.add(path2);
        graphics.add(path3);
        graphics.add(path4);
        graphics.add(path5);
        graphics.add(path6);
        graphics.add(path7);
        graphics.add(path8);
        graphics.add(path9);
        
        brush4.setColor(colorActual);
        for(int i=0;i<9;i+=1){
            paintList.add(brush4);
        }
        savepaths();
        break;
		

		case ROTU:
			path = new Path();

			mpaint.setDither(false);
			mpaint.setColor(colorActual);
			mpaint.setStyle(Paint.Style.STROKE);
			mpaint.setAntiAlias(true);
			mpaint.setStrokeMiter(2f);
			mpaint.setStrokeWidth(tamanyoRotu);
			mpaint.setStrokeJoin(Paint.Join.ROUND);
			mpaint.setStrokeCap(Paint.Cap.ROUND);	
			// Alpha 180 of 255 leaves the marker slightly translucent.
			mpaint.setAlpha(180);

			paintList.add(mpaint);
			graphics.add(path);
		break;
		
		case CRAYON:
			path = new Path();

			mpaint.setDither(false);
			mpaint.setColor(colorActual);
			mpaint.setStyle(Paint.Style.STROKE);
			mpaint.setAntiAlias(true);
			mpaint.setStrokeMiter(2f);
			mpaint.setStrokeWidth(tamanyoCrayon);
			mpaint.setStrokeJoin(Paint.Join.ROUND);
			mpaint.setStrokeCap(Paint.Cap.ROUND);			

			paintList.add(mpaint);
			graphics.add(path);

		break;
		
		}
		// This runs after mpaint was added, and it still takes effect because the list holds the
		// same object. In PINCEL mode mpaint is not used, so the strands keep brush4's width of 5.
		if(tamanyo>0){
			mpaint.setStrokeWidth(tamanyo);
		}

	}


	/**
	 * Removes the newest path/paint pair and reports whether one existed; with empty lists it
	 * returns false. Brush strokes were baked into the bitmap and removed from the lists, so they
	 * cannot be undone here.
	 */
	public boolean deshacer(){
		boolean resp = false;


		if(paintList.size()>0 && graphics.size() > 0){
			paintList.remove(paintList.size()-1);
			graphics.remove(graphics.size()-1);
			
			resp = true;
		}

		postInvalidate();


		return resp;
	}
	
    /**
     * Paints the nine strands onto fondo2 and appends it to fondos. It then clears the last nine
     * entries of each list, which are the ones nuevoPaint added just before, so both lists always
     * have at least nine entries here.
     */
    private void savepaths(){
    	Canvas canvasAux=new Canvas(fondo2);
    	brush4.setColor(colorActual);
    	canvasAux.drawPath(path1,brush4);
	    canvasAux.drawPath(path2,brush4);
	    canvasAux.drawPath(path3,brush4);
	    canvasAux.drawPath(path4,brush4);
	    canvasAux.drawPath(path5,brush4);
	    canvasAux.drawPath(path6,brush4);
	    canvasAux.drawPath(path7,brush4);
	    canvasAux.drawPath(path8,brush4);
	    canvasAux.drawPath(path9,brush4);
	    
	    fondos.add(fondo2);
	    graphics.subList(graphics.size()-9, graphics.size()).clear();
	    paintList.subList(paintList.size()-9, paintList.size()).clear();
    }



}
