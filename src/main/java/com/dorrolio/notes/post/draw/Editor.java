/*
 * An Android activity for a layered drawing editor. Each time a tool or colour is picked, it
 * stacks a new DrawView layer on the container. It also places text and photo objects that can be
 * tapped, dragged, pinched and rotated through a separate touch view, and saves the whole
 * container as a JPEG. Drawing state lives in drawViewsList and drawViewActual. Object state lives
 * in objetos, objetoSeleccionado and cuadroSeleccion, and accion_iniciada drives the touch gesture
 * state. onCreate ends by clicking the pencil so a current layer exists before undo or clear can
 * read it. Saving also records the file path in SharedPreferences under a running note counter.
 */
package com.dorrolio.notes.post.draw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

public class Editor extends Activity {
	// Definicion de Clases
	private Common c;
	/**
	 * Text and photo objects on the canvas, in the order they were added; tap selection scans it
	 * from the end so the most recently added object wins overlaps.
	 */
	ArrayList<ObjetoEditorAcciones> objetos;
	/**
	 * Target of every drag, scale and rotate; while null, ACTION_DOWN returns at once and nothing
	 * is transformed.
	 */
	ObjetoEditorAcciones objetoSeleccionado;
	/**
	 * Frame drawn over the selected object; it is removed and rebuilt, never moved, whenever the
	 * selection is redrawn.
	 */
	SeleccionView cuadroSeleccion = null;
	/**
	 * Seed for getNextId, which increments before returning, so the first id handed out is 126.
	 */
	int contador_identificadores = 125;
	/**
	 * First-finger position at ACTION_DOWN, used both for the drag threshold and as the origin of
	 * the drag offset.
	 */
	float mover_xini;
	float mover_yini;
	/**
	 * Position of the selected view at ACTION_DOWN; single-finger drags add the finger offset to
	 * this.
	 */
	float mover_objeto_xini;
	float mover_objeto_yini;
	/**
	 * Distance and angle between the two fingers when a two-finger gesture starts; scale and
	 * rotation are measured relative to these.
	 */
	double separacion_dedos = 0, angulo_dedos = 0;
	/**
	 * Gesture state: 0 means nothing started (an UP in this state is treated as a tap), 1 means a
	 * one-finger drag, and 2 means a two-finger move, scale and rotate.
	 */
	int accion_iniciada = 0;
	/**
	 * Text size captured at ACTION_DOWN, the base that pinch scaling multiplies.
	 */
	float tamanyoInicial = 10;
	/**
	 * Width captured when a two-finger gesture starts; new widths are this plus the change in
	 * finger distance.
	 */
	float widthOriginal;
	/**
	 * Width divided by height at gesture start, so a scaled image keeps its aspect ratio.
	 */
	float proporcionOriginal;
	/**
	 * Object angle at gesture start, to which the finger rotation is added.
	 */
	double rotacionOriginal;

	// Constantes globales
	private final int GOMA = 0;
	/**
	 * Tool codes stored in tipopincel and matched in desseleccionarColores; being final with
	 * constant values lets them serve as switch labels.
	 */
	private final int LAPIZ = 1;
	private final int BOLI = 2;
	private final int FOSFI = 3;
	private final int PINCEL = 4;
	private final int ROTU = 5;
	private final int CRAYON = 6;
	/**
	 * Values for herramienta_seleccionada, a separate numbering from the tool codes above.
	 */
	private int EDIMAGEN = 0;
	private int DIBUJO = 1;
	private int TEXTO = 2;

	// Botones
	private ImageView home, texto, imagen, camara, deshacer, compartir, papelera, no_text, ok_text;
	/**
	 * Tool buttons; for pen, highlighter, brush, marker and crayon, the colour listeners swap the
	 * icon to show the chosen colour.
	 */
	private ImageView goma, lapiz, boli, fosfi, pincel, rotu, crayon;
	/**
	 * Spacers per tool; restoremargin shows them all and the clicked tool then hides its own.
	 */
	private View goma_margin, lapiz_margin, boli_margin, rotu_margin, fosfi_margin, pincel_margin, crayon_margin;

	// Otros
	private FrameLayout contenedor;
	/**
	 * Touch surface for object transforms; it is brought to the front after each text or photo is
	 * added so it keeps receiving touches over them.
	 */
	private View contenedorEventos;
	/**
	 * Colour palettes per tool, hidden by restoremargin and shown by the matching tool button;
	 * menuTexto is the text entry panel.
	 */
	private LinearLayout colors_lapiz, colors_boli, colors_fosfi, colors_pincel, colors_rotu, colors_crayon, menuTexto;
	private LinearLayout scrollTextFont;
	private EditText edittext;

	// Variables color
	private ArrayList<String> textColors = new ArrayList<String>(Arrays.asList("#000000", "#ff0000", "#ff2b4e", "#a432fc", "#0c43f4", "#16aaff", "#84d130", "#4c9200", "#96622a", "#ffa200", "#f0ff00", "#f6ff00", "#f95aff", "#ff9810", "#12dff7", "#51cd5c"));
	/**
	 * Entry i is bound to the view with id "color_fosfi" + (i + 1), and its drawables are named
	 * from the hex without "#", e.g. "#f6ff00" gives "color_f6ff00" and "color_f6ff00_sel".
	 */
	private ArrayList<String> fosfisColors = new ArrayList<String>(Arrays.asList("#f6ff00", "#f95aff", "#ff9810", "#12dff7", "#51cd5c"));
	/**
	 * Its size drives the shared loop in onCreate that wires the marker, brush and crayon
	 * palettes, so those lists must be at least as long.
	 */
	private ArrayList<String> rotusColors = new ArrayList<String>(Arrays.asList("#f0ff00", "#ffa200", "#96622a", "#ff0000", "#ff2b4e", "#a432fc", "#84d130", "#4c9200", "#16aaff", "#0c43f4", "#000000"));
	/**
	 * Brush colours, indexed the same way as the button ids "color_pincel" + (i + 1).
	 */
	private ArrayList<String> pincelesColors = new ArrayList<String>(Arrays.asList("#f5ff57", "#edaf43", "#a87c4c", "#f83333", "#ef435f", "#9a64c4", "#90c952", "#5c8f26", "#59a6df", "#2f54ce", "#000000"));
	/**
	 * Crayon colours, indexed the same way as the button ids "color_crayon" + (i + 1).
	 */
	private ArrayList<String> crayonColors = new ArrayList<String>(Arrays.asList("#f5ff57", "#edaf43", "#a87c4c", "#f83333", "#ef435f", "#9a64c4", "#90c952", "#5c8f26", "#59a6df", "#2f54ce", "#000000"));
	/**
	 * Pencil has two colours; its listeners update only the swatches, not the tool icon.
	 */
	private ArrayList<String> lapizColors = new ArrayList<String>(Arrays.asList("#474747", "#b5b5b5"));
	/**
	 * Pen colours, mapped to buttons "color_boli1" to "color_boli4".
	 */
	private ArrayList<String> bolisColors = new ArrayList<String>(Arrays.asList("#36962a", "#b22525", "#305bb3", "#000000"));
	/**
	 * Last colour per tool, so reselecting a tool restores the colour it had.
	 */
	private String colorpincel = "#000000", colorrotu = "#000000", colorcrayon = "#000000";
	/**
	 * colortexto is only applied to the text entry field; the placed text copies its colour from
	 * there.
	 */
	private String colorlapiz = "#474747", colorfosfi = "#f6ff00", colorboli = "#000000", colortexto = "#000000";
	/**
	 * Current tool code, exposed through gettipopincel.
	 */
	private int tipopincel = LAPIZ, herramienta_seleccionada = DIBUJO;

	// Conjunto de DrawView que formaran el dibujo
	private ArrayList<DrawView> drawViewsList = new ArrayList<DrawView>();

	// Vista actual en la que se está dibujando
	private DrawView drawViewActual;

	// Fuentes
	private ArrayList<String> typefaceList = new ArrayList<String>(Arrays.asList("Existence-Light", "FFF Tusj", "Fishfingers", "Fontdiner", "Gabriola", "Geomancy", "grandstander", "IndieFlower", "JosefinSans", "LHANDW", "Lobster", "Macaroni&Cheese", "PoiretOne", "Pusab", "segoepr"));

	// Camara
	private static final int CAMERA_REQUEST = 1344;
	/**
	 * Static path for the camera's output file, written by addCameraPhoto and read back in
	 * onActivityResult; the gallery path also overwrites it.
	 */
	static String fullFilename;
	/**
	 * Path of the resized camera photo last added to the canvas.
	 */
	static String uri_redim;

	// Carpeta
	private String RUTA_FOTOS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);

		this.c = new Common();
		Common.analytics(this);
		c.cargarInterstitialOp(this);

		// Photo folder under external storage; mkdir creates only the last path element, so the
		// parent must already exist.
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.slug);
		File carpeta = new File(RUTA_FOTOS);
		if(!carpeta.exists()){
			carpeta.mkdir();
		}

		objetos = new ArrayList<ObjetoEditorAcciones>();

		// One pass wires matching swatches of marker, brush and crayon. Each click stores the
		// colour, starts a new DrawView layer so earlier strokes keep their colour, resets that
		// palette's swatches, marks this one selected and updates the tool icon. contenedor and
		// the tool icons are assigned later in onCreate, which works because clicks can only
		// arrive after onCreate returns.
		for(int i = 0; i < rotusColors.size(); i++){
			// Final copy of the loop index so the anonymous listeners capture each swatch's own
			// index.
			final int ind = i;
			// Botones colores
			String nombre1 = "color_rotu" + (i + 1);
			String nombre2 = "color_pincel" + (i + 1);
			String nombre3 = "color_crayon" + (i + 1);

			// Views are looked up by resource name; getIdentifier returns 0 when no such name
			// exists.
			int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
			int id2 = getResources().getIdentifier(nombre2, "id", getPackageName());
			int id3 = getResources().getIdentifier(nombre3, "id", getPackageName());
			final ImageView image1 = (ImageView) findViewById(id1);
			final ImageView image2 = (ImageView) findViewById(id2);
			final ImageView image3 = (ImageView) findViewById(id3);
			image1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorrotu = rotusColors.get(ind);
					tipopincel = ROTU;
					herramienta_seleccionada = DIBUJO;
					// A fresh layer per colour change; drawing on it never recolours strokes in
					// older layers.
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorrotu));
					drawViewActual.setColor(Color.parseColor(colorrotu));
					// E.g. colorrotu "#ff0000" becomes the drawable name "color_ff0000_sel".
					String nombrec = ("color_" + colorrotu + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					// Resetting the whole palette must come before setting this swatch, or the
					// reset would overwrite the selected image.
					desseleccionarColores(ROTU);
					image1.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
					// Tool icon name from the colour, e.g. "#ff0000" becomes "rotu_ff0000".
					nombrec = ("rotu_" + colorrotu).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					rotu.setImageResource(idimg);
				}
			});
			image2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorpincel = pincelesColors.get(ind);
					tipopincel = PINCEL;
					herramienta_seleccionada = DIBUJO;
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorpincel));
					drawViewActual.setColor(Color.parseColor(colorpincel));
					String nombrec = ("color_" + colorpincel + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					desseleccionarColores(PINCEL);
					image2.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
					nombrec = ("pincel_" + colorpincel).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					pincel.setImageResource(idimg);
				}
			});
			image3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorcrayon = crayonColors.get(ind);
					tipopincel = CRAYON;
					herramienta_seleccionada = DIBUJO;
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorcrayon));
					drawViewActual.setColor(Color.parseColor(colorcrayon));
					String nombrec = ("color_" + colorcrayon + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					desseleccionarColores(CRAYON);
					image3.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
					nombrec = ("crayon_" + colorcrayon).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					crayon.setImageResource(idimg);
				}
			});
		}
		// Highlighter swatches, wired like the marker ones: new layer, swatch highlight, tool icon
		// update.
		for(int i = 0; i < fosfisColors.size(); i++){
			final int ind = i;
			// Botones colores
			String nombre1 = "color_fosfi" + (i + 1);
			int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
			final ImageView image1 = (ImageView) findViewById(id1);
			image1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorfosfi = fosfisColors.get(ind);
					tipopincel = FOSFI;
					herramienta_seleccionada = DIBUJO;
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorfosfi));
					drawViewActual.setColor(Color.parseColor(colorfosfi));
					String nombrec = ("color_" + colorfosfi + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					desseleccionarColores(FOSFI);
					image1.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
					nombrec = ("fosfi_" + colorfosfi).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					fosfi.setImageResource(idimg);
				}
			});
		}
		// Pencil swatches; unlike the other tools, the pencil icon is left unchanged.
		for(int i = 0; i < lapizColors.size(); i++){
			final int ind = i;
			// Botones colores
			String nombre1 = "color_lapiz" + (i + 1);
			int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
			final ImageView image1 = (ImageView) findViewById(id1);
			image1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorlapiz = lapizColors.get(ind);
					tipopincel = LAPIZ;
					herramienta_seleccionada = DIBUJO;
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorlapiz));
					drawViewActual.setColor(Color.parseColor(colorlapiz));
					String nombrec = ("color_" + colorlapiz + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					desseleccionarColores(LAPIZ);
					image1.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
				}
			});
		}
		// Pen swatches, with the pen icon following the chosen colour.
		for(int i = 0; i < bolisColors.size(); i++){
			final int ind = i;
			// Botones colores
			String nombre1 = "color_boli" + (i + 1);
			int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
			final ImageView image1 = (ImageView) findViewById(id1);
			image1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colorboli = bolisColors.get(ind);
					tipopincel = BOLI;
					herramienta_seleccionada = DIBUJO;
					drawViewActual = new DrawView(Editor.this, Color.parseColor(colorboli));
					drawViewActual.setColor(Color.parseColor(colorboli));
					String nombrec = ("color_" + colorboli + "_sel").replace("#", "");
					int idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					desseleccionarColores(BOLI);
					image1.setImageResource(idimg);
					drawViewsList.add(drawViewActual);
					contenedor.addView(drawViewActual);
					nombrec = ("boli_" + colorboli).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					boli.setImageResource(idimg);
				}
			});
		}
		// Text colour swatches only recolour the entry field; ok_text later reads the colour back
		// from the field.
		for(int i = 0; i < textColors.size(); i++){
			final int ind = i;
			// Botones colores
			String nombre1 = "color_fuente" + (i + 1);
			int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
			final ImageView image1 = (ImageView) findViewById(id1);
			image1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colortexto = textColors.get(ind);
					edittext.setTextColor(Color.parseColor(colortexto));
				}
			});
		}

		// Botones de Menu
		home = (ImageView) findViewById(R.id.home);
		// Going home runs onBackPressed, which saves the canvas before leaving.
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		texto = (ImageView) findViewById(R.id.texto);
		// Toggles the text panel; the font list is rebuilt each time the panel opens.
		texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menuTexto.getVisibility() == View.GONE){
					menuTexto.setVisibility(View.VISIBLE);
					iniciaListaTextTypeface();
					herramienta_seleccionada = TEXTO;
				} else{
					menuTexto.setVisibility(View.GONE);
				}
			}
		});
		imagen = (ImageView) findViewById(R.id.imagen);
		// Opens the picker; the chosen image arrives in onActivityResult with request code 0.
		imagen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addGalleryPhoto();
				herramienta_seleccionada = EDIMAGEN;
			}
		});
		camara = (ImageView) findViewById(R.id.camara);
		// Launches the camera; the photo is handled in onActivityResult under CAMERA_REQUEST.
		camara.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCameraPhoto();
				herramienta_seleccionada = EDIMAGEN;
			}
		});
		deshacer = (ImageView) findViewById(R.id.deshacer);
		// Undo first asks the current layer to undo a stroke. Only when that returns false is the
		// whole layer dropped and the previous one made current. If none is left, a new layer in
		// the same colour is created, so drawViewActual always points at a layer on the container.
		deshacer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!drawViewActual.deshacer()){
					if(drawViewsList.size() > 0){
						contenedor.removeView(drawViewActual);
						drawViewsList.remove(drawViewsList.size() - 1);
						if(drawViewsList.size() > 0){
							drawViewActual = drawViewsList.get(drawViewsList.size() - 1);
						} else{
							drawViewActual = new DrawView(Editor.this, drawViewActual.colorActual);
							drawViewsList.add(drawViewActual);
							contenedor.addView(drawViewActual);
						}
					}
				}
			}
		});
		papelera = (ImageView) findViewById(R.id.papelera);
		// removeAllViews also detaches the touch view, so it is re-added before a fresh drawing
		// layer; objects and selection are cleared with it.
		papelera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contenedor.removeAllViews();
				contenedor.addView(contenedorEventos);
				objetos.clear();
				herramientaSeleccionar();
				drawViewsList.clear();
				// The new layer reuses the colour of the layer being discarded, read before the
				// reference is replaced.
				drawViewActual = new DrawView(Editor.this, drawViewActual.colorActual);
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		compartir = (ImageView) findViewById(R.id.compartir);
		// Saves first, then shares the returned path; on a failed save that path is the empty
		// string.
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imgCompartir = guardarContenido();
				compartir(imgCompartir);
			}
		});
		contenedor = (FrameLayout) findViewById(R.id.contenedor);
		// Declaracion vista de eventos de toque
		contenedorEventos = findViewById(R.id.eventos);

		// An optional "fondo" extra holds a file path decoded and used as the canvas background.
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("fondo")){
			Bitmap mbmp = BitmapFactory.decodeFile(getIntent().getStringExtra("fondo"));
			Drawable d = new BitmapDrawable(getResources(), mbmp);
			contenedor.setBackgroundDrawable(d);
		}

		// Separado los Eventos de fondo
		goma_margin = findViewById(R.id.goma_margin);
		lapiz_margin = findViewById(R.id.lapiz_margin);
		boli_margin = findViewById(R.id.boli_margin);
		rotu_margin = findViewById(R.id.rotu_margin);
		fosfi_margin = findViewById(R.id.subrallador_margin);
		pincel_margin = findViewById(R.id.pincel_margin);
		crayon_margin = findViewById(R.id.crayon_margin);

		// Menu Lateral
		goma = (ImageView) findViewById(R.id.goma);
		// The eraser paints on a new white layer; it has no palette to show.
		goma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				goma_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = GOMA;
				drawViewActual = new DrawView(Editor.this, Color.WHITE);
				drawViewActual.setColor(Color.WHITE);
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		lapiz = (ImageView) findViewById(R.id.lapiz);
		// Each tool button resets spacers and palettes, shows its own palette, and starts a new
		// layer in that tool's remembered colour.
		lapiz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_lapiz.setVisibility(View.VISIBLE);
				lapiz_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = LAPIZ;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorlapiz));
				drawViewActual.setColor(Color.parseColor(colorlapiz));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		boli = (ImageView) findViewById(R.id.boli);
		boli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_boli.setVisibility(View.VISIBLE);
				boli_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = BOLI;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorboli));
				drawViewActual.setColor(Color.parseColor(colorboli));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		fosfi = (ImageView) findViewById(R.id.subrallador);
		fosfi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_fosfi.setVisibility(View.VISIBLE);
				fosfi_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = FOSFI;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorfosfi));
				drawViewActual.setColor(Color.parseColor(colorfosfi));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		pincel = (ImageView) findViewById(R.id.pincel);
		pincel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_pincel.setVisibility(View.VISIBLE);
				pincel_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = PINCEL;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorpincel));
				drawViewActual.setColor(Color.parseColor(colorpincel));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		crayon = (ImageView) findViewById(R.id.crayon);
		crayon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_crayon.setVisibility(View.VISIBLE);
				crayon_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = CRAYON;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorcrayon));
				drawViewActual.setColor(Color.parseColor(colorcrayon));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});
		rotu = (ImageView) findViewById(R.id.rotu);
		rotu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restoremargin();
				imgsToLow();
				colors_rotu.setVisibility(View.VISIBLE);
				rotu_margin.setVisibility(View.GONE);
				herramienta_seleccionada = DIBUJO;
				tipopincel = ROTU;
				drawViewActual = new DrawView(Editor.this, Color.parseColor(colorrotu));
				drawViewActual.setColor(Color.parseColor(colorrotu));
				drawViewsList.add(drawViewActual);
				contenedor.addView(drawViewActual);
			}
		});

		// Separado los Eventos de fondo
		colors_lapiz = (LinearLayout) findViewById(R.id.colors_lapiz);
		colors_boli = (LinearLayout) findViewById(R.id.colors_boli);
		colors_fosfi = (LinearLayout) findViewById(R.id.colors_subrallador);
		colors_pincel = (LinearLayout) findViewById(R.id.colors_pincel);
		colors_rotu = (LinearLayout) findViewById(R.id.colors_rotu);
		colors_crayon = (LinearLayout) findViewById(R.id.colors_crayon);

		menuTexto = (LinearLayout) findViewById(R.id.menuTexto);
		scrollTextFont = (LinearLayout) findViewById(R.id.scrollTextFont);
		edittext = (EditText) findViewById(R.id.edittext);
		ok_text = (ImageView) findViewById(R.id.ok_text);
		// Builds the placed text from the entry field's text, typeface and colour, hides the
		// panel, adds the text to the canvas and selects it.
		ok_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EdTextView texto = new EdTextView(Editor.this);
				menuTexto.setVisibility(View.GONE);
				texto.setText(edittext.getText());
				texto.setTypeface(edittext.getTypeface());
				texto.setTextColor(edittext.getTextColors().getDefaultColor());
				addTextoLienzo(texto);
				seleccionarObjeto(texto);
			}
		});
		no_text = (ImageView) findViewById(R.id.no_text);
		// Cancel only hides the text panel; the entry field keeps its contents.
		no_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuTexto.setVisibility(View.GONE);
			}
		});

		// Every touch on the event view goes through transformarImagen; its return value decides
		// whether the gesture keeps being delivered.
		contenedorEventos.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return transformarImagen(v, event);
			}
		});

		// Simulated pencil click: it creates the first drawing layer, which undo and clear rely on
		// as drawViewActual.
		lapiz.performClick();
	}

	/**
	 * Puts every tool spacer back and hides every colour palette, ready for one tool to show its
	 * own.
	 */
	protected void restoremargin(){
		goma_margin.setVisibility(View.VISIBLE);
		lapiz_margin.setVisibility(View.VISIBLE);
		boli_margin.setVisibility(View.VISIBLE);
		fosfi_margin.setVisibility(View.VISIBLE);
		pincel_margin.setVisibility(View.VISIBLE);
		rotu_margin.setVisibility(View.VISIBLE);
		crayon_margin.setVisibility(View.VISIBLE);

		colors_boli.setVisibility(View.GONE);
		colors_crayon.setVisibility(View.GONE);
		colors_fosfi.setVisibility(View.GONE);
		colors_lapiz.setVisibility(View.GONE);
		colors_pincel.setVisibility(View.GONE);
		colors_rotu.setVisibility(View.GONE);
	}

	/**
	 * Pre-increments the counter, so successive calls return 126, 127 and so on.
	 */
	public int getNextId(){
		this.contador_identificadores++;
		return this.contador_identificadores;
	}

	public int getContenedorWidth(){
		return contenedor.getWidth();
	}

	/**
	 * Clears the selection and returns to drawing mode, also switching images to their low-quality
	 * form.
	 */
	public void seleccionarPincel(){
		herramientaSeleccionar();
		herramienta_seleccionada = DIBUJO;
		this.imgsToLow();
	}

	/**
	 * Requires a selected object; its view is found in the container by the object's identifier,
	 * so that id must match the view id.
	 */
	public void borrarSeleccionado(){
		int idObjetoBorrar = objetoSeleccionado.getIdentificador();
		View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
		objetos.remove(objetoSeleccionado);
		contenedor.removeView(objetoAborrar);
		herramientaSeleccionar();
	}

	/**
	 * Touch state machine for the selected object. DOWN records start points and hit-tests the
	 * selection. MOVE picks a one-finger drag or a two-finger gesture. UP either selects by tap or
	 * ends the action.
	 */
	public boolean transformarImagen(View v, MotionEvent event){
		// Aquí gestiono los eventos de transformación de la imagen
		float pointX = event.getX(0);
		float pointY = event.getY(0);
		// getAction is compared unmasked, so secondary-finger down and up events match no case and
		// return false; two-finger use is detected through getPointerCount in MOVE.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Si no hay nada seleccionado no proceso eventos
				if(objetoSeleccionado == null){
					return true;
				}
				// Si el objeto seleccionado es de texto, obtengo su tamaño
				if(objetoSeleccionado instanceof EdTextView){
					tamanyoInicial = ((EdTextView) objetoSeleccionado).getTextSize();
				}
				// Guardo las coordenadas iniciales
				mover_xini = pointX;
				mover_yini = pointY;
				// Si el click está fuera del objeto seleccionado, salto el resto del evento
				View comprobaciones = (View) objetoSeleccionado;
				// A down outside the selected view's box sets ignorarEvento, so the following
				// MOVEs are skipped; the UP still runs tap selection.
				if(pointX < comprobaciones.getX() || pointY < comprobaciones.getY() || pointX > comprobaciones.getX() + (comprobaciones.getWidth()) || pointY > comprobaciones.getY() + (comprobaciones.getHeight())){
					ignorarEvento = true;
					return true;
				} else{
					ignorarEvento = false;
				}
				// Si es imagen paso las imágenes a baja calidad mientras se mueve
				if(objetoSeleccionado instanceof EdImageView){
					imgsToLow();
				}
				// Asigno al punto inicial
				View objeto = (View) objetoSeleccionado;
				mover_objeto_xini = objeto.getX();
				mover_objeto_yini = objeto.getY();
				// The frame is hidden during the gesture and rebuilt at the new place when the
				// action ends.
				contenedor.removeView(cuadroSeleccion);
				return true;
			case MotionEvent.ACTION_UP:
				/**
				 * Si no está scrololleando selecciono el objeto en el que se ha hecho click
				 */
				if(accion_iniciada == 0){
					for(int i = objetos.size() - 1; i >= 0; i--){
						ObjetoEditorAcciones otemp = objetos.get(i);
						// Obtengo las coordenadas, en la misma vista, del objeto. También el alto y ancho para calcular el área.
						float tx = otemp.getX();
						float ty = otemp.getY();
						int tw = otemp.getWidth();
						int th = otemp.getHeight();
						// Si el punto está dentro del objeto lo selecciono, y salgo del bucle.
						if(tx < pointX && ty < pointY && (tw + tx) > pointX && (th + ty) > pointY){
							seleccionarObjeto(otemp);
							finalizarAccion();
							// Returning false ends this gesture stream for the view.
							return false;
						}
					}
				}
				finalizarAccion();
				break;
			case MotionEvent.ACTION_MOVE:
				if(ignorarEvento){
					return true;
				}
				
				// En el onMove, detecto 2 acciones. Mover el dedo 1 mueve el objeto, pero mover el segundo dedo lo redimensina y rota.
				if(accion_iniciada == 2 && event.getPointerCount() < 2){
					break;
				}
				
				// Si la acción no ha empezado, voy a priorizar la rotación/escalado por encima del mover.
				if(accion_iniciada == 0){
					// Si hay 2 fingers en la pantalla => Rotación
					if(event.getPointerCount() == 2){
						// Data inicial de los dedos
						accion_iniciada = 2;
						// Separacion de los puntos
						float x1 = event.getX(0) - event.getX(1);
						float y1 = event.getY(0) - event.getY(1);
						separacion_dedos = Math.sqrt(x1 * x1 + y1 * y1);
						// Angulo Inicial
						double inRads = (Math.atan2(x1, y1));
						angulo_dedos = Math.toDegrees(inRads);
						
						// Configurar datos iniciales del objeto
						if(objetoSeleccionado != null){
							rotacionOriginal = objetoSeleccionado.getAngulo();
							View viewSeleccionado = (View) objetoSeleccionado;
							widthOriginal = viewSeleccionado.getWidth();
							proporcionOriginal = (float) viewSeleccionado.getWidth() / (float) viewSeleccionado.getHeight();
						}
					} else{
						// Comprobar superior a un umbral para iniciar el mover
						float despx = pointX - mover_xini;
						float despy = pointY - mover_yini;
						double distancia = Math.sqrt(despx * despx + despy * despy);
						// Si el movimiento es superior al umbral, muevo
						if(distancia > contenedor.getWidth() / 15){
							accion_iniciada = 1;
						}
					}
				}
				
				// MOVO
				if((accion_iniciada == 1 || accion_iniciada == 2) && objetoSeleccionado != null){
					/**
					 * Mover el objeto
					 */
					// Compruebo los valores para moverlo
					View objeto2 = (View) objetoSeleccionado;
					// Si estamos en 2 dedos Nos vamos al punto medio.
					if(event.getPointerCount() == 2){
						float pointX2 = event.getX(1);
						float pointY2 = event.getY(1);
						
						float puntoX = ((pointX2 - pointX) / 2) + pointX - (objeto2.getWidth() / 2);
						float puntoY = ((pointY2 - pointY) / 2) + pointY - (objeto2.getHeight() / 2);
						objeto2.setX(puntoX);
						objeto2.setY(puntoY);
					} else{
						// One finger moves the object by the offset from DOWN, clamped so x stays
						// between minus its width and the event view's width. For a 200 px object
						// starting at x 50 and dragged by -400, -350 is clamped to -200.
						float despx = pointX - mover_xini;
						float despy = pointY - mover_yini;
						
						if(objeto2 != null){
							// Establezco una posición máxima y mínima según el tamaño del contenedor + el tamaño del objeto
							int posFinalx = Math.max(-objeto2.getWidth(), (int) (mover_objeto_xini + despx));
							int posFinaly = Math.max(-objeto2.getHeight(), (int) (mover_objeto_yini + despy));
							posFinalx = Math.min(v.getWidth(), posFinalx);
							posFinaly = Math.min(v.getHeight(), posFinaly);
							
							objeto2.setX(posFinalx);
							objeto2.setY(posFinaly);
						}
					}
				}
				
				// ROTO y ESCALO
				if(accion_iniciada == 2){
					//Mínimo 2 fingers
					if(event.getPointerCount() == 1){
						break;
					}
					
					// Current finger distance compared with the starting distance; the difference
					// drives both scaling rules below.
					float tmpx = event.getX(0) - event.getX(1);
					float tmpy = event.getY(0) - event.getY(1);
					double tmp_separacion = Math.sqrt(tmpx * tmpx + tmpy * tmpy);
					double dif_separacion = tmp_separacion - separacion_dedos;
					
					View viewSeleccionado = (View) objetoSeleccionado;
					// Nuevo width
					if(viewSeleccionado instanceof EdImageView){
						// Images grow by the change in finger distance and keep their ratio: width
						// 300 and ratio 1.5, with fingers going from 200 to 260 apart, give
						// 360×240.
						double nuevoWidth = widthOriginal + dif_separacion;
						viewSeleccionado.setLayoutParams(new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal)));
					}
					// Recalculo los tamaños en proporción a la separación inicial de los dedos
					if(viewSeleccionado instanceof EdTextView){
						((EdTextView) viewSeleccionado).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tamanyoInicial * ((separacion_dedos + dif_separacion) / separacion_dedos)));
					}

					// Calculo la separacion, para obtener el angulo de rotacion
					float x1 = event.getX(0) - event.getX(1);
					float y1 = event.getY(0) - event.getY(1);
					double inRads = (Math.atan2(x1, y1));
					double tempAnguloActual = Math.toDegrees(inRads);
					// Rotamos la imagen
					double anguloActual = rotacionOriginal + (angulo_dedos - tempAnguloActual);
					// Rotar
					if(objetoSeleccionado != null){
						objetoSeleccionado.rotar(anguloActual);
					}
				}
				return true;
		}
		// An UP that did not select anything, and any unmatched action, end here with false.
		return false;
	}

	/**
	 * Set on ACTION_DOWN and read by ACTION_MOVE, so it holds for one gesture.
	 */
	private boolean ignorarEvento;

	/**
	 * Resets the gesture state, restores image quality and reselects the current object to rebuild
	 * its frame at the final position; with no selection it only clears the frame.
	 */
	public void finalizarAccion(){
		// Guardo que la acción queda acabada
		accion_iniciada = 0;
		separacion_dedos = 0;
		// Si es una imagen hago reset de calidades
		if(objetoSeleccionado instanceof EdImageView){
			restaurarImgs();
		}
		seleccionarObjeto(objetoSeleccionado);
	}

	/**
	 * A null argument just removes the frame and keeps objetoSeleccionado unchanged.
	 */
	public void seleccionarObjeto(ObjetoEditorAcciones oea){
		// Borro la marca de objeto seleccionado
		if(cuadroSeleccion != null){
			contenedor.removeView(cuadroSeleccion);
		}
		if(oea != null){
			objetoSeleccionado = oea;
			this.redibujarCuadroSeleccion();
			contenedor.invalidate();
		}
	}

	/**
	 * Rebuilds the frame as a new view matching the selection's position, size and angle. Text is
	 * measured unconstrained with measure(0, 0), so a freshly added text gets its natural size
	 * before layout. Other objects use their current width and height.
	 */
	public void redibujarCuadroSeleccion(){
		if(this.cuadroSeleccion != null){
			contenedor.removeView(cuadroSeleccion);
		}
		View v = (View) objetoSeleccionado;
		LayoutParams lp;
		if(objetoSeleccionado instanceof EdTextView){
			EdTextView etv = (EdTextView) objetoSeleccionado;
			etv.measure(0, 0);
			lp = new LayoutParams(etv.getMeasuredWidth(), etv.getMeasuredHeight());
		} else{
			lp = new LayoutParams(v.getWidth(), v.getHeight());
		}
		
		lp.leftMargin = (int) v.getX();
		lp.topMargin = (int) v.getY();
		// The editor is passed both as context and as the owning editor.
		cuadroSeleccion = new SeleccionView(this, objetoSeleccionado.getAngulo(), this);
		cuadroSeleccion.setLayoutParams(lp);
		contenedor.addView(cuadroSeleccion);
		cuadroSeleccion.bringToFront();
		cuadroSeleccion.postInvalidate();
	}

	public int gettipopincel(){
		return tipopincel;
	}

	/**
	 * Adds text to both the container and objetos, then lifts the touch view above it so
	 * transforms keep working.
	 */
	public void addTextoLienzo(EdTextView tv){
		contenedor.addView(tv);
		objetos.add(tv);
		contenedorEventos.bringToFront();
	}

	/**
	 * Clears the selection and removes its frame; used before saving so the frame is not captured.
	 */
	public void herramientaSeleccionar(){
		objetoSeleccionado = null;
		if(this.cuadroSeleccion != null){
			contenedor.removeView(cuadroSeleccion);
		}
	}

	public void addCameraPhoto() {
		// The output file is named by the current time in milliseconds; its path is kept in the
		// static field for onActivityResult.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filename = System.currentTimeMillis() + ".jpg";
		fullFilename = RUTA_FOTOS + "/" + filename;
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFilename)));
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	public void addGalleryPhoto() {
		// Picks any image type; without a handler a toast is shown instead of crashing.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try{
			startActivityForResult(photoPickerIntent, 0);
		} catch(ActivityNotFoundException ex){
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Font i is loaded from the asset "fuente" + (i + 1) + ".ttf" and shown under the name at
	 * index i, so the asset numbering must follow typefaceList order.
	 */
	private void iniciaListaTextTypeface(){
		scrollTextFont.removeAllViews();
		for(int i = 0; i < typefaceList.size(); i++){
			TextView iv = new TextView(this);
			String nombre = typefaceList.get(i);
			String nombrefind = "fuente" + (i + 1) + ".ttf";

			iv.setText(nombre);
			iv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize));
			final Typeface tpf = Typeface.createFromAsset(getAssets(), nombrefind);
			iv.setTypeface(tpf);
			iv.setTextColor(Color.BLACK);
			scrollTextFont.addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Picking a font changes only the entry field; ok_text copies it onto the
					// placed text.
					edittext.setTypeface(tpf);
				}
			});
		}
	}

	/**
	 * Resizes the camera photo against the screen and saves a copy. Portrait images (ratio below
	 * 1) take the screen width, e.g. 3000×4000 on a 1080×1920 screen gives 1080×1440. Other images
	 * take the screen height, e.g. 4000×3000 gives 2560×1920. The new path is returned even if
	 * loading or writing failed.
	 */
	public String redimensionarFoto(){
		// Obtenemos el URI de la foto
		Uri imageUri = Uri.fromFile(new File(fullFilename));
		// Obtenemos el ancho y alto de la pantalla
		Display display = getWindowManager().getDefaultDisplay();
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();
		// Nuevo nombre de la foto
		String nueva_ruta = RUTA_FOTOS + "/" + System.currentTimeMillis() + "_redim.jpg";
		// Obtiene y redimensiona foto
		try{
			Bitmap foto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
			// Calculamos las propociones para mantener aspecto de la imagen original
			float proporcion = (float) foto.getWidth() / (float) foto.getHeight();
			int ancho = 0, alto = 0;
			if(proporcion < 1){
				ancho = widthScreen;
				alto = (int) (ancho / proporcion);
			} else{
				alto = heightScreen;
				ancho = (int) (alto * proporcion);
			}
			// Lógica redimensión
			Bitmap redimensionada = getResizedBitmap(foto, ancho, alto);
			// Guarda la foto redimensionada
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(nueva_ruta);
				// JPEG at quality 95; write errors are printed, and the stream is still closed in
				// finally.
				redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				try{
					if(out != null){
						out.close();
					}
				} catch(IOException e){
					e.printStackTrace();
				}
			}
		} catch(IOException e){
			Log.e("", "aaa: Error obteniendo imagen desde URI");
		}
		return nueva_ruta;
	}

	/**
	 * Scales by separate x and y factors in a matrix, e.g. 3000 px to 1080 px gives 0.36;
	 * filtering is off.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}

	/**
	 * Walks the container's children rather than objetos, so every image view on the canvas is
	 * switched.
	 */
	public void imgsToLow(){
		int numChilds = contenedor.getChildCount();
		for(int i = 0; i < numChilds; i++){
			if(contenedor.getChildAt(i) instanceof EdImageView){
				((EdImageView) contenedor.getChildAt(i)).setLow();
			}
		}
	}

	/**
	 * Undoes imgsToLow for every image child of the container.
	 */
	public void restaurarImgs(){
		int numChilds = contenedor.getChildCount();
		for(int i = 0; i < numChilds; i++){
			if(contenedor.getChildAt(i) instanceof EdImageView){
				((EdImageView) contenedor.getChildAt(i)).setOriginal();
			}
		}
	}

	/**
	 * Draws the background, or white when there is none, then the view's content. The view must
	 * already be laid out, since createBitmap rejects zero width or height.
	 */
	public static Bitmap getBitmapFromView(View view){
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if(bgDrawable != null){
			bgDrawable.draw(canvas);
		} else{
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return returnedBitmap;
	}

	public String guardarContenido(){
		// Saved notes are counted in preferences named by the app slug.
		SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.slug), Context.MODE_PRIVATE);

		// Deselection first keeps the selection frame out of the saved picture.
		this.herramientaSeleccionar();

		Bitmap bm = getBitmapFromView(contenedor);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		String rutaFoto = RUTA_FOTOS + File.separator + "saved_" + System.currentTimeMillis() + ".jpg";
		String res = "";

		// The counter is raised and stored before the file is written, e.g. numNotes 3 becomes 4
		// and "nota4" maps to the new path.
		int numNotes = settings.getInt("numNotes", 0);
		numNotes++;

		if(numNotes > 0){
			String nomAux = "nota" + numNotes;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("numNotes", numNotes);
			editor.putString(nomAux, rutaFoto);
			editor.commit();
		}

		File f = new File(rutaFoto);
		// createNewFile then a try-with-resources stream; any IOException rolls the counter back
		// and removes the note key.
		try{
			f.createNewFile();
			try(FileOutputStream fo = new FileOutputStream(f)){
				fo.write(bytes.toByteArray());
			}
			res = rutaFoto;
			
			Toast.makeText(this, "Picture saved!",
					Toast.LENGTH_LONG).show();

			// Scanning the file makes it visible to the media store; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(this, new String[] { res }, null, new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(String path, Uri uri){}
			});
		} catch(IOException e){
			settings.edit().putInt("numNotes", numNotes - 1).remove("nota" + numNotes).commit();
			Toast.makeText(this, "Error saving picutre",
					Toast.LENGTH_LONG).show();
		}
		return res;
	}

	public void compartir(String nImg){
		Uri imagen = Uri.parse("file://" + nImg);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, imagen);
		startActivity(Intent.createChooser(intent, "Share"));
	}

	/**
	 * Turns a picker URI into a file path. content URIs are queried for the "_data" column, and
	 * any failure there yields null. file URIs return their path, and other schemes return null.
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
		if("content".equalsIgnoreCase(uri.getScheme())){
			String[] projection = {"_data"};
			Cursor cursor = null;

			try{
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if(cursor.moveToFirst()){
					return cursor.getString(column_index);
				}
			} catch(Exception e){} finally{
				if(cursor != null){
					cursor.close();
				}
			}
		} else if("file".equalsIgnoreCase(uri.getScheme())){
			return uri.getPath();
		}

		return null;
	}

	/**
	 * Loads the full image from its path; on failure it logs and returns without adding anything.
	 * Otherwise it adds the image to the container and objetos, lifts the touch view and selects
	 * it.
	 */
	public void addFotoLienzo(String img){
		// Inicialización
		EdImageView foto = new EdImageView(this);
		// Setting Foto
		Uri uriFoto = Uri.fromFile(new File(img));
		Bitmap bmpFoto;
		try{
			bmpFoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriFoto);
			foto.setImageBitmap(bmpFoto);
		} catch(IOException e){
			Log.e("", "aaa: Error al cargar la foto en el editor desde la uri \"" + img + " \". " + e.toString());
			return;
		}
		contenedor.addView(foto);
		objetos.add(foto);
		contenedorEventos.bringToFront();
		contenedor.postInvalidate();
		seleccionarObjeto(foto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
			// Camera results are resized first and the resized copy goes on the canvas.
			uri_redim = redimensionarFoto();
			addFotoLienzo(uri_redim);
		}
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			Uri uri = data.getData();
			try{
				// A null path from getPath makes new File throw, which lands in the catch and
				// shows the error toast.
				fullFilename = getPath(this, uri);
				addFotoLienzo(fullFilename);
			} catch(Exception e){
				Toast.makeText(this, "Error loading picture", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Resets every swatch of the given tool to its unselected drawable, "color_" plus the hex
	 * without "#"; the eraser and any other code match no case and change nothing.
	 */
	public void desseleccionarColores(int tipo){
		String nombre1, nombrec;
		int idimg;
		switch(tipo){
			case LAPIZ:
				for(int i = 0; i < lapizColors.size(); i++){
					nombre1 = "color_lapiz" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + lapizColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
			case CRAYON:
				for(int i = 0; i < crayonColors.size(); i++){
					nombre1 = "color_crayon" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + crayonColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
			case PINCEL:
				for(int i = 0; i < pincelesColors.size(); i++){
					nombre1 = "color_pincel" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + pincelesColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
			case ROTU:
				for(int i = 0; i < rotusColors.size(); i++){
					nombre1 = "color_rotu" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + rotusColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
			case FOSFI:
				for(int i = 0; i < fosfisColors.size(); i++){
					nombre1 = "color_fosfi" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + fosfisColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
			case BOLI:
				for(int i = 0; i < bolisColors.size(); i++){
					nombre1 = "color_boli" + (i + 1);

					int id1 = getResources().getIdentifier(nombre1, "id", getPackageName());
					final ImageView image1 = (ImageView) findViewById(id1); 

					nombrec = ("color_" + bolisColors.get(i)).replace("#", "");
					idimg = getResources().getIdentifier(nombrec, "drawable", getPackageName());
					image1.setImageResource(idimg);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		this.guardarContenido();
		Intent intent = new Intent(this, Menu.class);
		startActivity(intent);
		finish();
	}
}
