/*
 * Checks that the app starts. The package manager builds the launch intent from the manifest, and
 * the activity class it names is loaded by name, built with that intent, and must be a Menu.
 */
package com.dorrolio.notes.post.draw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/* The app's start: Robolectric, the host here, launches the activity that the manifest names as the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArranqueTest {

	@Test
	public void arranca() throws Exception {
		// Menu loads ads while it is set up, so the ad server is pointed at the local file: folder
		// before the activity is built.
		IntelecAds.servidor = "file:stubs/adserver/";
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity, failing
		// the test at this line.
		Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
		Activity abierta = Robolectric.buildActivity(clase, lanzador).setup().get();
		assertTrue(abierta instanceof Menu);
		System.out.println("Started " + abierta.getClass().getSimpleName() + " from the manifest's launcher intent");
	}
}
