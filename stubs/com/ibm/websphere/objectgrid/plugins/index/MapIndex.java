// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.plugins.index;

import java.util.Iterator;

/**
 * An index of a map's keys.
 */
public interface MapIndex {

	/** The keys of all the map's entries. */
	@SuppressWarnings("rawtypes")
	Iterator findAll();
}
