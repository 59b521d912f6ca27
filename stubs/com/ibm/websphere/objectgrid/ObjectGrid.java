// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import java.util.List;

/**
 * A grid of named maps, worked on through sessions.
 */
public interface ObjectGrid {

	/** Grid types: one held in this process only, a server-side grid, a client's view of a grid. */
	int LOCAL = 0, SERVER = 1, CLIENT = 2;

	String getName();

	/** {@link #LOCAL}, {@link #SERVER} or {@link #CLIENT}. */
	int getObjectGridType();

	List<String> getListOfMapNames();

	Session getSession() throws ObjectGridException;
}
