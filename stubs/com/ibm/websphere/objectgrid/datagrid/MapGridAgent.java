// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.datagrid;

import java.io.Serializable;
import java.util.Map;

import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

/**
 * Work sent to where the entries of a map are held, run for chosen keys or for the whole map.
 */
public interface MapGridAgent extends Serializable {

	Object process(Session s, ObjectMap map, Object key);

	@SuppressWarnings("rawtypes")
	Map processAllEntries(Session s, ObjectMap map);
}
