/*
 * Robolectric tests of the objects placed on Editor's canvas: text from the text menu, photos from
 * the gallery or camera, and the selection frame that follows the object touched last. Each test
 * opens a fresh Editor with Medios registered as the media store, so scanned files get content
 * Uris that map back to their paths. Helpers write JPEG files to external storage, answer Editor's
 * activity requests, and send one- or two-finger touch events to the container. The main looper is
 * idled after each step, so posted work is done before the asserts run.
 */
package com.dorrolio.notes.post.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorObjetosTest {
	/**
	 * The activity under test and its R.id.contenedor canvas, which receives every touch event the
	 * helpers send.
	 */
	private Editor editor;
	private FrameLayout contenedor;

	/* The device's media store, which Robolectric lacks: a scanned file gets a content:// Uri whose _data is its path. */
	public static class Medios extends ContentProvider {
		/**
		 * Scanned paths in scan order; the number at the end of each Uri handed out is an index
		 * into this list.
		 */
		static final ArrayList<String> rutas = new ArrayList<String>();
		public boolean onCreate() { return true; }
		/**
		 * Answers a scan call by recording the path and returning a Uri numbered by its position
		 * in rutas. For example, the first file scanned gets media/0 and the second media/1.
		 */
		public Bundle call(String metodo, String ruta, Bundle extras) {
			rutas.add(ruta);
			Bundle escaneado = new Bundle();
			escaneado.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (rutas.size() - 1)));
			return escaneado;
		}
		/**
		 * Returns one row holding the path for the Uri's number. addRow needs exactly one value
		 * per column, so this only works when a single column such as _data is asked for.
		 */
		public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o) {
			MatrixCursor fila = new MatrixCursor(columnas);
			fila.addRow(new Object[] {rutas.get(Integer.parseInt(uri.getLastPathSegment()))});
			return fila;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void abrir() {
		// Medios must be registered under the media store authority before Editor is built. A
		// last-interstitial time of now keeps Editor from showing an interstitial when it opens.
		Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
		Common.ultimoInterstitial = System.currentTimeMillis();
		editor = Robolectric.buildActivity(Editor.class).setup().get();
		contenedor = (FrameLayout) editor.findViewById(R.id.contenedor);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pulsar(int id) {
		editor.findViewById(id).performClick();
		idle();
	}

	/**
	 * Writes a solid-colour JPEG of the given size to external storage and returns its path.
	 * Quality 95 keeps the colour within the tolerance that asegurarColor allows.
	 */
	private String foto(String nombre, int ancho, int alto, int color) throws Exception {
		File archivo = new File(Environment.getExternalStorageDirectory(), nombre);
		Bitmap bm = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(archivo);
		bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return archivo.getPath();
	}

	/* A placed photo shows the colour of its file, within JPEG's loss. */
	private void asegurarColor(int color, EdImageView foto) {
		// Samples the centre of the decoded bitmap and lets each channel differ from the file's
		// colour by up to 8.
		int pixel = foto.original.getPixel(foto.original.getWidth() / 2, foto.original.getHeight() / 2);
		assertEquals(Color.red(color), Color.red(pixel), 8);
		assertEquals(Color.green(color), Color.green(pixel), 8);
		assertEquals(Color.blue(color), Color.blue(pixel), 8);
	}

	/* The gallery's answer to `imagen`: the picked Uri, or no result when it is null. */
	private Intent elegirFoto(Uri elegida) {
		pulsar(R.id.imagen);
		// The pick request Editor started. Answering it with RESULT_CANCELED and no data is how a
		// gallery closed without a choice looks.
		Intent pedir = shadowOf(editor).getNextStartedActivityForResult().intent;
		if (elegida == null) {
			shadowOf(editor).receiveResult(pedir, Activity.RESULT_CANCELED, null);
		} else {
			shadowOf(editor).receiveResult(pedir, Activity.RESULT_OK, new Intent().setData(elegida));
		}
		idle();
		return pedir;
	}

	/* One event of one or two fingers on the canvas. */
	private void toque(int accion, float... xy) {
		// Coordinates come as x, y pairs, and pointer i gets id i, so the first finger always has
		// id 0.
		int dedos = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[dedos];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[dedos];
		for (int i = 0; i < dedos; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Builds one event with pressure and size 1 at the given points and dispatches it through
		// the container, so its touch handling sees it as it would a real touch.
		contenedor.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, dedos, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		idle();
	}

	/* A first finger held at (x, y) and a second one put down at (x1, y1), moved to (x2, y2) and lifted. */
	private void pellizco(float x, float y, float x1, float y1, float x2, float y2) {
		toque(MotionEvent.ACTION_DOWN, x, y);
		// The pointer index sits in the action's upper bits, so shifting 1 by
		// ACTION_POINTER_INDEX_SHIFT marks the second finger as the one going down or up. Its move
		// from (x1, y1) to (x2, y2) is measured against the first finger, which stays still.
		toque(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x1, y1);
		toque(MotionEvent.ACTION_MOVE, x, y, x1, y1);
		toque(MotionEvent.ACTION_MOVE, x, y, x2, y2);
		toque(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x2, y2);
		toque(MotionEvent.ACTION_UP, x, y);
	}

	private void asegurarSeleccion(View objeto) {
		// An object counts as selected only when Editor holds it as objetoSeleccionado and the
		// selection frame is attached to the container.
		assertSame(objeto, editor.objetoSeleccionado);
		assertSame(contenedor, editor.cuadroSeleccion.getParent());
	}

	@Test
	public void textoConFuenteYColorQuedaSeleccionado() {
		pulsar(R.id.texto);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.menuTexto).getVisibility());
		ViewGroup muestras = (ViewGroup) editor.findViewById(R.id.scrollTextFont);
		// The font row holds 15 sample TextViews, and index 10 is the Lobster sample whose
		// typeface the new text must take.
		assertEquals(15, muestras.getChildCount());
		TextView lobster = (TextView) muestras.getChildAt(10);
		assertEquals("Lobster", lobster.getText().toString());
		lobster.performClick();
		// color_fuente2 gives the red #ff0000 that is checked below.
		pulsar(R.id.color_fuente2);
		EditText edittext = (EditText) editor.findViewById(R.id.edittext);
		edittext.setText("Hola");
		pulsar(R.id.ok_text);
		assertEquals(View.GONE, editor.findViewById(R.id.menuTexto).getVisibility());
		EdTextView texto = (EdTextView) editor.objetos.get(0);
		assertEquals("Hola", texto.getText().toString());
		assertSame(lobster.getTypeface(), texto.getTypeface());
		assertEquals(Color.parseColor("#ff0000"), texto.getCurrentTextColor());
		assertSame(contenedor, texto.getParent());
		asegurarSeleccion(texto);
	}

	@Test
	public void menuDeTextoSeCierraSinTexto() {
		pulsar(R.id.texto);
		// no_text closes the menu without adding anything. Pressing texto twice opens the menu and
		// closes it again, and no object is added either way.
		pulsar(R.id.no_text);
		assertEquals(View.GONE, editor.findViewById(R.id.menuTexto).getVisibility());
		pulsar(R.id.texto);
		pulsar(R.id.texto);
		assertEquals(View.GONE, editor.findViewById(R.id.menuTexto).getVisibility());
		assertTrue(editor.objetos.isEmpty());
	}

	@Test
	public void fotoDeLaGaleriaQuedaSeleccionada() throws Exception {
		int naranja = Color.rgb(255, 140, 0);
		// The photo goes through the media store: scanFile returns a content Uri served by Medios,
		// and Editor resolves it to the file path it keeps in fullFilename.
		Intent pedir = elegirFoto(MediaStore.scanFile(editor.getContentResolver(), new File(foto("almacen.jpg", 120, 80, naranja))));
		assertEquals(Intent.ACTION_PICK, pedir.getAction());
		assertEquals("image/*", pedir.getType());
		assertTrue(Editor.fullFilename.endsWith("almacen.jpg"));
		EdImageView foto = (EdImageView) editor.objetos.get(0);
		assertEquals(120, foto.original.getWidth());
		assertEquals(80, foto.original.getHeight());
		asegurarColor(naranja, foto);
		assertSame(contenedor, foto.getParent());
		asegurarSeleccion(foto);
	}

	@Test
	public void galeriaSinResultadoNoAnyadeNada() {
		elegirFoto(null);
		assertTrue(editor.objetos.isEmpty());
	}

	@Test
	public void fotoDeLaCamaraSeRedimensionaYSeColoca() throws Exception {
		pulsar(R.id.camara);
		Intent pedir = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedir.getAction());
		// Before starting the camera, Editor scans its output file, so the last path Medios
		// recorded is fullFilename. That path is a numeric .jpg name in the slug folder on
		// external storage.
		assertEquals(Editor.fullFilename, Medios.rutas.get(Medios.rutas.size() - 1));
		File salida = new File(Editor.fullFilename);
		assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.slug)), salida.getParentFile());
		assertTrue(salida.getName().matches("\\d+\\.jpg"));
		// The camera's work is done here by moving a 200x300 blue JPEG onto the output path, then
		// answering RESULT_OK with no data.
		new File(foto("camara.jpg", 200, 300, Color.BLUE)).renameTo(salida);
		shadowOf(editor).receiveResult(pedir, Activity.RESULT_OK, null);
		idle();
		File redim = new File(Editor.uri_redim);
		assertTrue(redim.getName().endsWith("_redim.jpg"));
		assertEquals(salida.getParentFile(), redim.getParentFile());
		Bitmap redimensionada = BitmapFactory.decodeFile(redim.getPath());
		// The resized copy is scaled to the display width and keeps the aspect ratio, so 200x300
		// becomes width by width*3/2. For example, a 480 px wide display gives 480 by 720.
		int ancho = editor.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(ancho, redimensionada.getWidth());
		assertEquals(ancho * 3 / 2, redimensionada.getHeight());
		EdImageView foto = (EdImageView) editor.objetos.get(0);
		asegurarColor(Color.BLUE, foto);
		asegurarSeleccion(foto);
	}

	@Test
	public void objetosSeSeleccionanMuevenEscalanGiranYBorran() throws Exception {
		pulsar(R.id.texto);
		((EditText) editor.findViewById(R.id.edittext)).setText("Hola");
		pulsar(R.id.ok_text);
		EdTextView texto = (EdTextView) editor.objetos.get(0);
		elegirFoto(Uri.fromFile(new File(foto("galeria.jpg", 80, 60, Color.BLUE))));
		EdImageView foto = (EdImageView) editor.objetos.get(1);
		// A drag from (50, 50) to (150, 150) moves the photo, which lies on top, by 100 in each
		// direction. Since it ends at (100, 100), it started at the container's corner.
		toque(MotionEvent.ACTION_DOWN, 50, 50);
		toque(MotionEvent.ACTION_MOVE, 100, 100);
		toque(MotionEvent.ACTION_MOVE, 150, 150);
		toque(MotionEvent.ACTION_UP, 150, 150);
		assertEquals(100f, foto.getX(), 0.5f);
		assertEquals(100f, foto.getY(), 0.5f);
		asegurarSeleccion(foto);

		// A tap at (40, 15) lands on the text, which was placed first near the top left, and
		// selects it.
		toque(MotionEvent.ACTION_DOWN, 40, 15);
		toque(MotionEvent.ACTION_UP, 40, 15);
		asegurarSeleccion(texto);
		float tamanyo = texto.getTextSize();
		// The second finger starts 50 px from the first and ends 100 px away; the distance
		// doubles, so the text size doubles within 1 px.
		pellizco(40, 15, 90, 15, 140, 15);
		assertEquals(2 * tamanyo, texto.getTextSize(), 1);

		toque(MotionEvent.ACTION_DOWN, 150, 150);
		toque(MotionEvent.ACTION_UP, 150, 150);
		asegurarSeleccion(foto);
		// The second finger goes from (200, 150) to (150, 250), so its offset from the first turns
		// from (50, 0) to (0, 100): twice as far and a quarter turn. The 80x60 photo's layout
		// becomes 130 by 97, and the quarter turn is stored as -270 degrees on both the photo and
		// the frame.
		pellizco(150, 150, 200, 150, 150, 250);
		assertEquals(130, foto.getLayoutParams().width);
		assertEquals(97, foto.getLayoutParams().height);
		assertEquals(-270, foto.getAngulo(), 0.01);
		assertEquals(-270f, editor.cuadroSeleccion.getRotation(), 0.01f);
		asegurarSeleccion(foto);

		((ViewGroup) editor.cuadroSeleccion).getChildAt(0).performClick();
		assertNull(foto.getParent());
		assertEquals(1, editor.objetos.size());
		assertSame(texto, editor.objetos.get(0));
	}
}
