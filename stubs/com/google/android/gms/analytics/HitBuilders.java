/* Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): the event builder the
 * app calls, which gathers the hit's fields into a map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> campos = new HashMap<String, String>();

		public EventBuilder setCategory(String categoria) {
			campos.put("category", categoria);
			return this;
		}

		public EventBuilder setAction(String accion) {
			campos.put("action", accion);
			return this;
		}

		public EventBuilder setValue(long valor) {
			campos.put("value", String.valueOf(valor));
			return this;
		}

		public Map<String, String> build() {
			return campos;
		}
	}
}
