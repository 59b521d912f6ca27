// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.datagrid.AgentManager;

/**
 * A map of a grid as a session sees it.
 */
public interface ObjectMap {

	/** Map types: held in this process, a near cache of a remote map, a remote (distributed) map. */
	int MAP_TYPE_LOCAL = 0, MAP_TYPE_NEAR_CACHE = 1, MAP_TYPE_DISTRIBUTED = 2;

	Object get(Object key) throws ObjectGridException;

	/** The value, the entry being held for an update in this transaction. */
	Object getForUpdate(Object key) throws ObjectGridException;

	boolean containsKey(Object key) throws ObjectGridException;

	/** Sets the value of the key and returns the value it had. */
	Object put(Object key, Object value) throws ObjectGridException;

	/** Adds an entry; a {@link DuplicateKeyException} if the key is there already. */
	void insert(Object key, Object value) throws ObjectGridException;

	Object remove(Object key) throws ObjectGridException;

	/**
	 * The oldest key that this session has not been handed yet, waiting up to the given milliseconds
	 * for one (a negative wait does not wait); null when none comes.
	 */
	Object getNextKey(long timeoutMillis) throws ObjectGridException;

	/** The index of the given name that the map's configuration declares. */
	Object getIndex(String name, boolean forUpdate) throws IndexUndefinedException, IndexNotReadyException;

	/** {@link #MAP_TYPE_LOCAL}, {@link #MAP_TYPE_NEAR_CACHE} or {@link #MAP_TYPE_DISTRIBUTED}. */
	int getMapType();

	AgentManager getAgentManager();
}
