/*
 * Robolectric tests of Editor's drawing tools and toolbar. A stroke is a synthetic down, several
 * moves and an up sent to the container, and results are read by rendering the container with
 * Editor.getBitmapFromView and checking pixel colours. Buttons are found by resource name, and
 * each press idles the main looper. Other tests cover undo layers, clearing the canvas, saving to
 * shared preferences and external storage, and sharing.
 */
package com.dorrolio.notes.post.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	private Editor editor;
	private FrameLayout contenedor;

	@Before
	public void abrir() {
		Common.ultimoInterstitial = System.currentTimeMillis();
		editor = Robolectric.buildActivity(Editor.class).setup().get();
		contenedor = (FrameLayout) editor.findViewById(R.id.contenedor);
	}

	/* A finger's down, moves and up across the canvas, at height y, 10 px every ms milliseconds. */
	private void trazo(float y, int ms) {
		// x runs from 30 to 200 in steps of 10, and each move is stamped x*ms/10 after the down,
		// so ms sets the speed. With ms 10, the move at x=100 comes 100 ms in and the up comes at
		// 210 ms.
		long t = SystemClock.uptimeMillis();
		contenedor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int x = 30; x <= 200; x += 10) {
			contenedor.dispatchTouchEvent(MotionEvent.obtain(t, t + x * ms / 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		contenedor.dispatchTouchEvent(MotionEvent.obtain(t, t + 21 * ms, MotionEvent.ACTION_UP, 200, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void trazo(float y) {
		trazo(y, 10);
	}

	/* How many pixels of the column x = 180, near a stroke's end, around y the strokes cover. */
	private int ancho(int y) {
		// Counts the non-white pixels in a 61-pixel strip from y-30 to y+30 at x=180.
		int cubiertos = 0;
		for (int i = y - 30; i <= y + 30; i++) {
			cubiertos += pixel(180, i) != Color.WHITE ? 1 : 0;
		}
		return cubiertos;
	}

	private int pixel(int x, int y) {
		// Renders the whole container on every call, so each pixel reflects all layers and objects
		// at that moment.
		return Editor.getBitmapFromView(contenedor).getPixel(x, y);
	}

	private void pulsar(String nombre) {
		editor.findViewById(editor.getResources().getIdentifier(nombre, "id", editor.getPackageName())).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visible(int id) {
		return editor.findViewById(id).getVisibility();
	}

	/**
	 * Loose thresholds, so that antialiased or JPEG-shifted pixels still count as red or dark.
	 */
	private static boolean rojo(int p) {
		return Color.red(p) > 200 && Color.green(p) < 100 && Color.blue(p) < 100;
	}

	private static boolean oscuro(int p) {
		return Color.red(p) < 100 && Color.green(p) < 100 && Color.blue(p) < 100;
	}

	@Test
	public void herramientaDeTrazosPintaYGomaBorra() {
		// rotu shows its own colour palette and hides the pencil's. A stroke at y=100 darkens
		// (100, 100) but not (100, 150), and the eraser then turns (100, 100) white again.
		pulsar("rotu");
		assertEquals(View.VISIBLE, visible(R.id.colors_rotu));
		assertEquals(View.GONE, visible(R.id.colors_lapiz));
		trazo(100);
		assertTrue(oscuro(pixel(100, 100)));
		assertEquals(Color.WHITE, pixel(100, 150));
		pulsar("goma");
		assertEquals(View.GONE, visible(R.id.colors_rotu));
		trazo(100);
		assertEquals(Color.WHITE, pixel(100, 100));
	}

	@Test
	public void pincelFijaSusTrazosAlLevantar() {
		pulsar("pincel");
		assertEquals(View.VISIBLE, visible(R.id.colors_pincel));
		// One brush stroke is fast, 1 ms per 10 px, and the other slow, 20 ms. The slow stroke
		// comes out more than 4 px wider at x=180, and both stay drawn after the finger lifts.
		trazo(100, 1);
		trazo(200, 20);
		assertTrue(oscuro(pixel(100, 100)));
		assertTrue(oscuro(pixel(100, 200)));
		assertTrue(ancho(200) > ancho(100) + 4);
	}

	@Test
	public void pincelYLapizEnLaMismaCapaSeConservan() {
		// Undo pressed right after switching between brush and pencil does not remove the earlier
		// brush stroke: the strokes at 100, 200 and 300 all remain dark.
		pulsar("pincel");
		trazo(100);
		pulsar("lapiz");
		pulsar("deshacer");
		trazo(200);
		assertTrue(oscuro(pixel(100, 100)));
		pulsar("pincel");
		pulsar("deshacer");
		trazo(300);
		assertTrue(oscuro(pixel(100, 100)));
		assertTrue(oscuro(pixel(100, 200)));
		assertTrue(oscuro(pixel(100, 300)));
	}

	@Test
	public void colorEligeHerramientaYColor() {
		// A single colour button picks both the marker tool, type 5, and red.
		pulsar("color_rotu4");
		assertEquals(5, editor.gettipopincel());
		trazo(100);
		assertTrue(rojo(pixel(100, 100)));
	}

	@Test
	public void deshacerQuitaTrazosYLuegoLaCapaVacia() {
		// The first red stroke adds one layer to the container. Undo removes strokes newest first,
		// then the emptied layer, bringing the count back. A stroke drawn after that is grey (red
		// equals green), and undoing past the last layer leaves the count unchanged.
		int hijos = contenedor.getChildCount();
		pulsar("color_rotu4");
		trazo(100);
		trazo(200);
		pulsar("deshacer");
		assertTrue(rojo(pixel(100, 100)));
		assertEquals(Color.WHITE, pixel(100, 200));
		pulsar("deshacer");
		assertEquals(Color.WHITE, pixel(100, 100));
		assertEquals(hijos + 1, contenedor.getChildCount());
		pulsar("deshacer");
		assertEquals(hijos, contenedor.getChildCount());
		trazo(300);
		int gris = pixel(100, 300);
		assertTrue(gris != Color.WHITE && Color.red(gris) == Color.green(gris));
		pulsar("deshacer");
		pulsar("deshacer");
		assertEquals(hijos, contenedor.getChildCount());
		trazo(350);
		assertTrue(pixel(100, 350) != Color.WHITE);
	}

	@Test
	public void papeleraLimpiaElLienzo() {
		// An empty text is confirmed and a red stroke drawn, then papelera leaves just two
		// children with eventos first, clears the objects and the selection, and drawing still
		// works afterwards.
		pulsar("texto");
		pulsar("ok_text");
		pulsar("color_rotu4");
		trazo(100);
		pulsar("papelera");
		assertEquals(2, contenedor.getChildCount());
		assertEquals(editor.findViewById(R.id.eventos), contenedor.getChildAt(0));
		assertEquals(Color.WHITE, pixel(100, 100));
		assertTrue(editor.objetos.isEmpty());
		assertNull(editor.objetoSeleccionado);
		trazo(200);
		assertTrue(rojo(pixel(100, 200)));
	}

	@Test
	public void homeGuardaLaNotaYLaMuestraEnElMenu() {
		// Home saves the picture as saved_*.jpg in the slug folder and records it as numNotes 1
		// and nota1, with the red stroke in the file. It then starts Menu and finishes, and Menu
		// lists the note at grid position 1, after the new-note tile.
		SharedPreferences prefs = editor.getSharedPreferences(editor.getString(R.string.slug), 0);
		pulsar("color_rotu4");
		trazo(100);
		pulsar("home");
		assertEquals(1, prefs.getInt("numNotes", 0));
		File nota = new File(prefs.getString("nota1", ""));
		assertTrue(nota.getName().startsWith("saved_") && nota.getName().endsWith(".jpg"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.slug)), nota.getParentFile());
		assertTrue(rojo(BitmapFactory.decodeFile(nota.getPath()).getPixel(100, 100)));
		Intent siguiente = shadowOf(editor).getNextStartedActivity();
		assertEquals(Menu.class.getName(), siguiente.getComponent().getClassName());
		assertTrue(editor.isFinishing());
		// Menu loads ads while it is set up, so the server is set before it is built.
		IntelecAds.servidor = "file:stubs/adserver/";
		Menu menu = Robolectric.buildActivity(Menu.class, siguiente).setup().get();
		assertEquals(nota.getPath(), ((GridView) menu.findViewById(R.id.imagenesGrid)).getAdapter().getItem(1));
	}

	@Test
	public void compartirGuardaYOfreceElArchivo() {
		// Sharing saves the note first, so the shared path equals nota1. It wraps an ACTION_SEND
		// with type image/jpg and a file Uri in a chooser.
		pulsar("compartir");
		Intent elegir = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
		Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		assertEquals("image/jpg", enviar.getType());
		Uri archivo = enviar.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", archivo.getScheme());
		assertEquals(editor.getSharedPreferences(editor.getString(R.string.slug), 0).getString("nota1", ""), archivo.getPath());
		assertTrue(new File(archivo.getPath()).length() > 0);
	}
}
