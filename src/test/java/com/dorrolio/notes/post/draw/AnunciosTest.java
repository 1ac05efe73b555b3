/*
 * Robolectric tests of the ads as they appear in Menu and Editor. Each test opens an activity and
 * pumps the main looper through esperar until the ad thread's result is posted. It then checks
 * where the ad view sits in the content root, its size, and the ACTION_VIEW intent a click starts.
 * IntelecAds keeps static fields that are reset before each test, and tests that set Common or
 * locale state do so before building the activity, so its setup sees those values.
 */
package com.dorrolio.notes.post.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnunciosTest {

	/**
	 * Runs before every test. IntelecAds' fields are static and outlive a test, so the server is
	 * pointed at a local file: folder and v1 and v2 are cleared, letting each wait start from
	 * null.
	 */
	@Before
	public void servidor() {
		IntelecAds.servidor = "file:stubs/adserver/";
		IntelecAds.v1 = null;
		IntelecAds.v2 = null;
	}

	/* The ad threads post to the main looper: run it until the ad has come, for five seconds at most. */
	private static void esperar(BooleanSupplier llegado) throws InterruptedException {
		// Polls the condition and idles the main looper each round so posted work runs, with a 10
		// ms sleep to give the ad thread time. After five seconds the loop stops and the final
		// assertTrue fails the test instead of letting it hang.
		long fin = System.currentTimeMillis() + 5000;
		while (!llegado.getAsBoolean() && System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(llegado.getAsBoolean());
	}

	private static ViewGroup raiz(Activity a) {
		return (ViewGroup) a.findViewById(android.R.id.content);
	}

	/**
	 * The content root's last child is the view added most recently, drawn on top of the layout.
	 */
	private static View ultimo(Activity a) {
		return raiz(a).getChildAt(raiz(a).getChildCount() - 1);
	}

	/**
	 * Clicks the ad and checks that it started an ACTION_VIEW intent whose URL ends with the given
	 * tag, so each kind of ad is told apart by its tag.
	 */
	private static void abreUrl(Activity a, View anuncio, String tag) {
		anuncio.performClick();
		Intent abierto = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, abierto.getAction());
		assertEquals("https://adserver.example/app/" + tag, abierto.getDataString());
	}

	private static Menu abrirMenu() {
		return Robolectric.buildActivity(Menu.class).setup().get();
	}

	@Test
	public void bannerPropioAbajoAbreSuUrl() throws Exception {
		Menu menu = abrirMenu();
		final ImageView banner = (ImageView) ultimo(menu);
		// The house banner sits at the bottom of the content FrameLayout, and its image arrives
		// later, so the test waits for a drawable before clicking.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		esperar(() -> banner.getDrawable() != null);
		abreUrl(menu, banner, Common.tagNuestroBanner);
	}

	@Test
	public void bannerDeAdmobEnOtroIdioma() throws Exception {
		// Under a Spanish default locale the test waits for an AdView on top, and the house
		// ImageView just below it stays without a drawable. Restoring the locale in finally keeps
		// it from leaking into later tests.
		Locale antes = Locale.getDefault();
		Locale.setDefault(new Locale("es"));
		try {
			final Menu menu = abrirMenu();
			esperar(() -> ultimo(menu) instanceof AdView);
			assertNull(((ImageView) raiz(menu).getChildAt(raiz(menu).getChildCount() - 2)).getDrawable());
		} finally {
			Locale.setDefault(antes);
		}
	}

	@Test
	public void interstitialAlAbrirElEditorUnaVezPorMinuto() throws Exception {
		// Both are statics read while the activities start up, so they are set before abrirMenu. A
		// last-interstitial time of zero means the minute since the previous one has long passed.
		Common.ultimoInterstitial = 0;
		IntelecAds.primerBanner = false;
		Menu menu = abrirMenu();
		GridView grid = (GridView) menu.findViewById(R.id.imagenesGrid);
		// Tapping grid position 0 makes Menu start Editor, and that started intent is fed to
		// Robolectric to build the Editor.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Editor editor = Robolectric.buildActivity(Editor.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		esperar(() -> IntelecAds.v2 != null && IntelecAds.v2.getParent() != null);
		ImageView interstitial = (ImageView) IntelecAds.v1;
		assertSame(raiz(editor), interstitial.getParent());
		DisplayMetrics pantalla = editor.getResources().getDisplayMetrics();
		// The interstitial fills the screen: its layout width and height equal the display's pixel
		// size.
		assertEquals(pantalla.widthPixels, interstitial.getLayoutParams().width);
		assertEquals(pantalla.heightPixels, interstitial.getLayoutParams().height);
		abreUrl(editor, interstitial, Common.tagNuestroInterstitial);
		// Clicking IntelecAds.v2 detaches both it and the interstitial from the content root.
		View cerrar = IntelecAds.v2;
		cerrar.performClick();
		assertNull(interstitial.getParent());
		assertNull(cerrar.getParent());

		// A second Editor opened right away gets no interstitial, because less than a minute has
		// passed since the last one. Its content root holds only its own layout, one child.
		Editor otro = Robolectric.buildActivity(Editor.class).setup().get();
		assertEquals(1, raiz(otro).getChildCount());
	}

	@Test
	public void appDelDiaEsUnInterstitialPropio() throws Exception {
		Menu menu = abrirMenu();
		menu.findViewById(R.id.appday).performClick();
		final ImageView interstitial = (ImageView) ultimo(menu);
		// Waits until IntelecAds.v1 is the very view added on top and v2 is attached, so the click
		// lands on the displayed ad.
		esperar(() -> IntelecAds.v1 == interstitial && IntelecAds.v2.getParent() != null);
		abreUrl(menu, interstitial, Common.tagAppDia);
	}

	@Test
	public void masAppsMuestraElMuroYSuCierre() throws Exception {
		Menu menu = abrirMenu();
		menu.findViewById(R.id.masapps).performClick();
		esperar(() -> IntelecAds.v2 != null);
		WebView muro = (WebView) IntelecAds.v1;
		assertSame(raiz(menu), muro.getParent());
		// The wall is a WebView attached to the content root, loading the URL tagged for the app
		// wall, as tall as the screen.
		assertEquals("https://adserver.example/app/" + Common.tagAppWall, shadowOf(muro).getLastLoadedUrl());
		assertEquals(menu.getResources().getDisplayMetrics().heightPixels, muro.getLayoutParams().height);
		IntelecAds.v2.performClick();
		assertNull(muro.getParent());
		assertNull(IntelecAds.v2.getParent());
	}

	@Test
	public void masAppsEnOtroIdiomaCargaAdmob() throws Exception {
		Locale antes = Locale.getDefault();
		Locale.setDefault(new Locale("es"));
		try {
			Menu menu = abrirMenu();
			// With a Spanish locale the More apps button replaces IntelecAds.interstitial with a
			// new object instead of adding a house view. The test waits for the field to change,
			// then checks that v1 stays null.
			final InterstitialAd previo = IntelecAds.interstitial;
			menu.findViewById(R.id.masapps).performClick();
			esperar(() -> IntelecAds.interstitial != previo);
			assertNull(IntelecAds.v1);
		} finally {
			Locale.setDefault(antes);
		}
	}
}
