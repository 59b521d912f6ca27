// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.ini;

import java.util.LinkedHashMap;

/**
 * The entries of one section of a {@link ConfigFile}, in file order.
 */
public class Section extends LinkedHashMap<String,String> {
	private static final long serialVersionUID = 1L;

	/** The value of the key, or the default when the section has no such key. */
	public String getString(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}
}
