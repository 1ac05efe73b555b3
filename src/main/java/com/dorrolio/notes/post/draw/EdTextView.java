/*
 * A text element for the Editor canvas. It takes its identifier from the Editor and uses it as the
 * view id, sizes its text from the screen width, and stores the rotation angle in degrees, as
 * EdImageView does.
 */
package com.dorrolio.notes.post.draw;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EdTextView extends TextView implements ObjetoEditorAcciones {
	Editor editor;
	int identificador;
	double angulo=0;
	
	public EdTextView(Editor ed) {
		super(ed);
		editor=ed;
		FrameLayout.LayoutParams lp= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		identificador=ed.getNextId();
		this.setId(identificador);
		DisplayMetrics metrics = ed.getResources().getDisplayMetrics();
		int width = metrics.widthPixels/15;	
		// Example: on a 1080 px wide screen the text size is 72 px.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		this.setGravity(Gravity.CENTER);
		this.setTextColor(Color.BLACK);
		
	}

	@Override
	public int getTipoObjeto() {
		// Type code 2 marks a text element; EdImageView returns 1.
		return 2;
	}

	@Override
	public int getIdentificador() {
		return identificador;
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

}
