/*
 * Robolectric tests of Menu's grid of saved notes. Before each test, three red JPEGs are written
 * to the slug folder on external storage and listed in shared preferences as numNotes and nota1 to
 * nota3, as Editor saves them. Grid position 0 is the new-note tile, saved notes follow from 1,
 * and any note whose file is gone is skipped. The tests cover opening Editor with a note as its
 * background, the delete mode toggled by borrar, and the yes/no dialog that removes a note and
 * renumbers the keys.
 */
package com.dorrolio.notes.post.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private SharedPreferences prefs;
	/**
	 * notas[i] is stored under key nota(i+1) and shown at grid position i+1.
	 */
	private final String[] notas = new String[3];

	/* Three saved notes, red pictures, as Editor leaves them. */
	@Before
	public void guardarNotas() throws Exception {
		// Menu loads ads while it is set up, so the server is set before any Menu is built.
		IntelecAds.servidor = "file:stubs/adserver/";
		Context app = RuntimeEnvironment.getApplication();
		File carpeta = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.slug));
		carpeta.mkdirs();
		prefs = app.getSharedPreferences(app.getString(R.string.slug), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit().putInt("numNotes", notas.length);
		for (int i = 0; i < notas.length; i++) {
			Bitmap bm = Bitmap.createBitmap(60, 42, Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.RED);
			notas[i] = new File(carpeta, "saved_" + i + ".jpg").getPath();
			FileOutputStream out = new FileOutputStream(notas[i]);
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			editor.putString("nota" + (i + 1), notas[i]);
		}
		// commit writes synchronously, so the notes are in place before a Menu reads them.
		editor.commit();
	}

	private Menu abrir() {
		return Robolectric.buildActivity(Menu.class).setup().get();
	}

	private GridView grid(Menu menu) {
		return (GridView) menu.findViewById(R.id.imagenesGrid);
	}

	private void pulsar(Menu menu, int posicion) {
		GridView grid = grid(menu);
		// performItemClick needs a view, so the adapter's own view for the position is passed,
		// with the position reused as the id.
		grid.performItemClick(grid.getAdapter().getView(posicion, null, grid), posicion, posicion);
	}

	private View boton(Dialog dialogo, int cual) {
		// The dialog's content root holds one layout whose second child holds the buttons; index 0
		// is yes and 1 is no, as the tests use them.
		ViewGroup contenido = (ViewGroup) ((ViewGroup) dialogo.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) contenido.getChildAt(1)).getChildAt(cual);
	}

	/* Delete mode, then the second note's tile: the dialog that asks. */
	private Dialog pedirBorrado(Menu menu) {
		menu.findViewById(R.id.borrar).performClick();
		// Grid position 2 is notas[1], the middle note.
		pulsar(menu, 2);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void muestraNuevaNotaYLasGuardadas() {
		Menu menu = abrir();
		assertEquals(1 + notas.length, grid(menu).getAdapter().getCount());
		assertEquals(notas[0], grid(menu).getAdapter().getItem(1));
		assertEquals(notas[2], grid(menu).getAdapter().getItem(3));
	}

	@Test
	public void omiteLasNotasSinArchivo() {
		new File(notas[1]).delete();
		Menu menu = abrir();
		// With notas[1]'s file gone, the grid holds the new-note tile plus two notes, and notas[2]
		// moves up to position 2.
		assertEquals(notas.length, grid(menu).getAdapter().getCount());
		assertEquals(notas[2], grid(menu).getAdapter().getItem(2));
	}

	@Test
	public void nuevaNotaAbreEditor() {
		Menu menu = abrir();
		pulsar(menu, 0);
		Intent abierto = shadowOf(menu).getNextStartedActivity();
		assertEquals(Editor.class.getName(), abierto.getComponent().getClassName());
		assertFalse(abierto.hasExtra("fondo"));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void notaAbreEditorConSuFondo() {
		// A recent interstitial time keeps the Editor built below from showing one.
		Common.ultimoInterstitial = System.currentTimeMillis();
		Menu menu = abrir();
		pulsar(menu, 2);
		Intent abierto = shadowOf(menu).getNextStartedActivity();
		assertEquals(notas[1], abierto.getStringExtra("fondo"));
		Editor editor = Robolectric.buildActivity(Editor.class, abierto).setup().get();
		// (30, 21) is the middle of the 60x42 picture; red above 200 and green below 50 allow for
		// JPEG loss.
		int pixel = ((BitmapDrawable) editor.findViewById(R.id.contenedor).getBackground()).getBitmap().getPixel(30, 21);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
	}

	@Test
	public void borrarCambiaDeModoYSuIcono() {
		Menu menu = abrir();
		View borrar = menu.findViewById(R.id.borrar);
		borrar.performClick();
		// Delete mode swaps the icon to drawable no, and in that mode the new-note tile opens
		// neither a dialog nor Editor. A second press swaps the icon to no_2, and tile 0 opens
		// Editor again.
		assertEquals(R.drawable.no, shadowOf(((ImageView) borrar).getDrawable()).getCreatedFromResId());
		pulsar(menu, 0);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(menu).getNextStartedActivity());
		borrar.performClick();
		assertEquals(R.drawable.no_2, shadowOf(((ImageView) borrar).getDrawable()).getCreatedFromResId());
		pulsar(menu, 0);
		assertEquals(Editor.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void siBorraLaNotaYCierraElHueco() {
		Menu menu = abrir();
		Dialog dialogo = pedirBorrado(menu);
		// Yes deletes the file and shifts nota3 into nota2 so the keys stay contiguous. numNotes
		// drops to 2, the grid refreshes to three tiles, and the dialog closes.
		boton(dialogo, 0).performClick();
		assertFalse(new File(notas[1]).exists());
		assertEquals(2, prefs.getInt("numNotes", 0));
		assertEquals(notas[0], prefs.getString("nota1", ""));
		assertEquals(notas[2], prefs.getString("nota2", ""));
		assertEquals(3, grid(menu).getAdapter().getCount());
		assertEquals(notas[2], grid(menu).getAdapter().getItem(2));
		assertFalse(dialogo.isShowing());
	}

	@Test
	public void noDejaTodoComoEstaba() {
		Menu menu = abrir();
		Dialog dialogo = pedirBorrado(menu);
		// No only closes the dialog, leaving the file, the preferences and the grid as they were.
		boton(dialogo, 1).performClick();
		assertTrue(new File(notas[1]).exists());
		assertEquals(notas.length, prefs.getInt("numNotes", 0));
		assertEquals(notas[1], prefs.getString("nota2", ""));
		assertEquals(1 + notas.length, grid(menu).getAdapter().getCount());
		assertFalse(dialogo.isShowing());
	}
}
