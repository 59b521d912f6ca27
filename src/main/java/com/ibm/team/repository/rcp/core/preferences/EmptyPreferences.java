package com.ibm.team.repository.rcp.core.preferences;

import org.osgi.service.prefs.Preferences;

/**
 * The preferences of a place that keeps none: a node with no keys and no children, which cannot
 * be written to.
 */
public final class EmptyPreferences {

	/**
	 * A store with no values and no children. Writing to it fails, as for every read-only store.
	 */
	private static final class EmptyStore extends StringStore {
		private static final String[] NONE = new String[0];

		public String get(String key) {
			return null;
		}

		public StringStore getChild(String name) {
			return null;
		}

		public String[] keys() {
			return NONE;
		}

		public String[] childrenNames() {
			return NONE;
		}
	}

	private static final Preferences instance = new StringStoreToPreferencesAdapter(new EmptyStore());

	private EmptyPreferences() {
	}

	/**
	 * @return the shared empty preferences
	 */
	public static Preferences getInstance() {
		return instance;
	}
}
