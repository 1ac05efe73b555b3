/* Robolectric shadow of the host's MediaStore.Images.Media: getBitmap decodes the Uri's content, as Android does,
   where Robolectric gives a fixed blank bitmap. Registered for every run in robolectric.properties. */
package com.dorrolio.notes.post.draw;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class SombraImagenes {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		InputStream entrada = cr.openInputStream(url);
		// decodeStream gives null when the content is not an image, so getBitmap then returns null
		// instead of throwing.
		Bitmap bm = BitmapFactory.decodeStream(entrada);
		entrada.close();
		return bm;
	}
}
