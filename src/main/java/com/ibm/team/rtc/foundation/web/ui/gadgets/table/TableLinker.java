package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * This helper is used to link multiple table gadgets together.
 */
public class TableLinker extends DojoObject {
	
	private final JSMap<Table> fTables = new JSMap<Table>();
	
	/**
	 * Add a table to this linker
	 * @param table - table which should be added
	 */
	public void addTable(Table table) {
		// Tables are keyed by identifier, so adding a second table with the same identifier
		// replaces the first in the map.
		fTables.put(table.getIdentifier(), table);
		table.fLinkedTables = this;
	}
	
	/**
	 * Removes a table from this linker
	 * @param tableId - table id to remove
	 * @return the removed table
	 */
	public Table removeTable(String tableId) {
		// The id is expected to belong to a table added here, because the looked-up table is
		// dereferenced directly.
		Table table = fTables.get(tableId);
		fTables.remove(tableId);
		table.fLinkedTables = null;
		return table;
	}
	
	/**
	 * Clear all links of this tables linker
	 */
	public void clear() {
		// Back-references are reset first, while the values can still be reached.
		for (Table table : fTables.values()) {
			table.fLinkedTables = null;
		}
		fTables.clear();
	}
	
	/**
	 * Get all linked tables
	 * @return the linked tables
	 */
	public Table[] getTables() {
		return fTables.values();
	}
}
