/*
 * The launcher activity that shows the note grid. onCreate sets up the ads, the delete toggle, the
 * more-apps and app-of-the-day buttons, and the ImageAdapter grid. A tap on a tile, when not in
 * delete or change mode, opens the Editor and finishes this activity: tile 0 starts a new note,
 * and any other tile passes its path as "fondo". In delete mode a tap on a note opens a
 * confirmation dialog. The static grid, imageAdapter, activity and ctx fields let the static
 * dialog rebuild the grid after a deletion.
 */
package com.dorrolio.notes.post.draw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Menu extends Activity{
	private Context context = this;
	
	static Boolean quererborrar=false;
	
	private ImageView borrar;
	/**
	 * Delete mode, switched by the borrar button. While it or cambio is set, taps do not open the
	 * Editor.
	 */
	Boolean borrado=false;
	Boolean cambio=false;
	Boolean compartiendo=false;
	
	private Common cad;
	private String[] cambioItem={"",""};
	private int[] cambioid={0,0};
	private View[] views=new View[2];
	private int numSelect=0;
	private ImageView add;
	private static Activity activity;
	

	private static GridView grid;
    private static ImageAdapter imageAdapter;
    private ArrayList<String> nombreArchivos = new ArrayList<String>();

    
	 private StartAppAd startAppAd;
	 
	    private static Context ctx;
	    
	 @Override
	    public void onBackPressed() {
	        // The ad object handles the back press before the activity finishes.
	        startAppAd.onBackPressed();
	        super.onBackPressed();
	    }
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		  StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID",false);
		setContentView(R.layout.activity_menu);
		
		// The static dialog reads its string resources through this.
		ctx=this;
		
		
		cad=new Common();
		cad.inicializar(this);
		Common.analytics(this);
		cad.cargarBannerOp(this);
		
		
		 startAppAd=new StartAppAd(this);
		 startAppAd.load();
				
		activity=this;
		borrar=(ImageView)findViewById(R.id.borrar);		
		borrar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				// The icon changes between no_2 and no to show whether delete mode is on. Turning
				// delete mode on clears the other two modes.
				if(borrado){
					borrado=false;
					borrar.setImageResource(R.drawable.no_2);
				}else{
					cambio=false;
					borrado=true;
					compartiendo=false;
					borrar.setImageResource(R.drawable.no);
				}
			}
		});
		
		ImageView masapps=(ImageView)findViewById(R.id.masapps);
		masapps.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				cad.cargarMasApps(Menu.this);
			}
		});

		ImageView appdia=(ImageView)findViewById(R.id.appday);
		appdia.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				cad.cargarAppDay(Menu.this);
			}
		});
		
		
		imageAdapter=new ImageAdapter(context,this);
		
	   
	    grid=(GridView)findViewById(R.id.imagenesGrid);
	   grid.setAdapter(imageAdapter);
	    
	    grid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Tapping a tile toggles its selection; a deselected tile is dimmed to half
				// opacity.
				if(v.isSelected()){
			         v.setSelected(false);
			         v.setAlpha(0.5f);
			    } else {
			    	
			        grid.invalidate();
			        v.setAlpha(1f);
			    	v.setSelected(true);
			    }
				if(borrado || cambio){
					// Tile 0 is ignored in delete mode. position-1 turns the grid position into a
					// zero-based note index.
					if(borrado && position!=0){				
						mostrarDialogoBorrar(Menu.this.context,position-1); 
					}
			    }else{	
			    	// position 0 is the "new note" tile
			    	if(position==0){
			    		
				    	
				    	Intent intent= new Intent(Menu.this, Editor.class);
						// The activity finishes before the Editor starts, so it is not left
						// underneath.
						finish();
						startActivity(intent);
							
			    	}else{
			    		// getItem returns the stored path for this tile.
			    		String nombreimagen=(String) imageAdapter.getItem(position);
			    		
			    		Intent intent= new Intent(Menu.this, Editor.class);
			    		intent.putExtra("fondo", nombreimagen);
			    		finish();
						startActivity(intent);
			    		
			    	}
			    	
				}
				
			}    	
	    });	  

	}
	
	/**
	 * position is zero-based, so note n is stored under the key "nota"+(position+1). On "yes" the
	 * file is deleted and, only if that succeeds, the later keys are moved down and the grid is
	 * rebuilt.
	 */
	public static void mostrarDialogoBorrar(final Context mContext,final int position) {
    	
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("DELETE");

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(Color.WHITE);
        

        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(ctx.getResources().getString(R.string.borrar));
        // The width is in pixels.
        tv.setWidth(300);
        tv.setPadding(30, 30, 30, 30);
        ll.addView(tv);
        
        
        LinearLayout lh= new LinearLayout(mContext);
        lh.setOrientation(LinearLayout.HORIZONTAL);
        lh.setGravity(Gravity.CENTER);
        
	
		Button b1 = new Button(mContext);
        b1.setText(ctx.getResources().getString(R.string.si));
        b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.slug), Context.MODE_PRIVATE);
				
				
		                String nombreimagen= "nota"+(position+1);
		                String ruta=settings.getString(nombreimagen, "");
		                
		                File file = new File(ruta); 
		                boolean deleted = file.delete(); 
		                // If the file could not be deleted, preferences stay as they were and the
		                // dialog just closes.
		                if(deleted){
		                	Log.i("show","Image deleted.");
				                	
		                	int numNotes = settings.getInt("numNotes", 1);
		                	numNotes--;
		                	SharedPreferences.Editor editor = settings.edit();
		                	
		                    editor.putInt("numNotes",numNotes);
		                	// Example: with 5 notes, deleting position 1 sets numNotes to 4 and
		                	// copies nota3→nota2, nota4→nota3, nota5→nota4. The reads come from
		                	// settings, which still hold the committed values.
		                	for(int i1=(position+1);i1<=numNotes;i1++){
		                		String nomaux=settings.getString("nota"+String.valueOf(i1+1), "");
		                		editor.putString("nota"+String.valueOf(i1), nomaux);
		                	}
		                	editor.commit();
		                	imageAdapter.notifyDataSetChanged();
		                	// A new ImageAdapter is built because an adapter reads the path list
		                	// only in its constructor.
		                	imageAdapter=new ImageAdapter(mContext,activity);
		            		grid.setAdapter(imageAdapter);
		                	grid.invalidate();
		                	grid.invalidateViews();
		                	
		                	
		                	quererborrar=false;
		                }
		                
		                dialog.dismiss();
			}
        });
        lh.addView(b1);
        
        
        
        Button b2 = new Button(mContext);
        b2.setText(ctx.getResources().getString(R.string.no));
        b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "No" only clears the flag and closes the dialog.
				quererborrar=false;
				dialog.dismiss();
			}
        });
        lh.addView(b2);
        
        ll.addView(lh);
        
        dialog.setContentView(ll);
        dialog.show();        
    }
	
	          
	@Override
	public void onPause() {
		// The ad object is paused along with the activity.
		startAppAd.onPause();
		super.onPause();
	}	

	
}
