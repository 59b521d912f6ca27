// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.datagrid;

import java.util.Collection;
import java.util.Map;

/**
 * Runs agents on the entries of a map.
 */
public interface AgentManager {

	/**
	 * Runs the agent for each key, each in a transaction of its own, and returns its results by key;
	 * a key whose processing failed maps to an {@link EntryErrorValue}.
	 */
	@SuppressWarnings("rawtypes")
	Map callMapAgent(MapGridAgent agent, Collection keys);
}
