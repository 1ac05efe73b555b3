/*
 * Draws a selection frame: a FrameLayout rotated by the given angle in degrees. It holds a delete
 * button in its top start corner and a half-transparent Recuadro that outlines its edges. Tapping
 * the button calls borrarSeleccionado on the Editor stored by the constructor, so ed must be set
 * by the time the button is tapped.
 */
package com.dorrolio.notes.post.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SeleccionView extends FrameLayout {

    Editor ed;

    public SeleccionView(Context context, AttributeSet attrs, int defStyle, double angulo, Editor e) {
        super(context, attrs, defStyle);
        ed = e;
        iniciar(context);
        setRotation((float) angulo);
    }

    public SeleccionView(Context context, AttributeSet attrs, double angulo, Editor e) {
        super(context, attrs);
        ed = e;
        iniciar(context);
        setRotation((float) angulo);
    }

    public SeleccionView(Context context, double angulo, Editor e) {
        super(context);
        ed = e;
        iniciar(context);
        setRotation((float) angulo);
    }


    private void iniciar(Context c) {
        ImageView cerrar = new ImageView(c);
        cerrar.setImageResource(R.drawable.boton_borrar);
        cerrar.setVisibility(View.VISIBLE);
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        // The button is a square one sixteenth of the screen width, by integer division: 1080
        // pixels gives 67. With no gravity set it sits in the top start corner.
        cerrar.setLayoutParams(new FrameLayout.LayoutParams(metrics.widthPixels / 16, metrics.widthPixels / 16));
        addView(cerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed.borrarSeleccionado();
            }
        });


        // Added after the button, so the outline is drawn over it, and MATCH_PARENT makes it
        // follow the frame's size.
        Recuadro r = new Recuadro(c);
        r.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        r.setAlpha(0.5f);
        this.addView(r);

    }


    private class Recuadro extends View {
        private Paint paint = new Paint();

        public Recuadro(Context context) {
            super(context);
            init(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Each line is centred on a border of the view, so about half of the stroke falls
            // outside the bounds and is clipped.
            canvas.drawLine(0, 0, getWidth(), 0, paint);
            canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
            canvas.drawLine(0, 0, 0, getHeight(), paint);

        }

        private void init(Context ctx) {

            paint.setStyle(Paint.Style.STROKE);
            int color = Color.BLACK;
            paint.setColor(color);

            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // The stroke is 1% of the screen width, truncated by the cast: 1080 pixels gives 10.8
            // and then 10.
            int widthStroke = (int) (metrics.widthPixels * 0.01);

            paint.setStrokeWidth(widthStroke);

        }

    }


}
