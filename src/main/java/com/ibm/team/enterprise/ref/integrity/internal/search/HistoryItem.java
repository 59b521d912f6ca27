package com.ibm.team.enterprise.ref.integrity.internal.search;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

/**
 * A saved set of reference search parameters. Used by history.
 */
public class HistoryItem {
	/**
	 * Each item is one child memento of this type, and the other keys name its attributes. The
	 * system definition key uses a different package prefix from the others. Changing any key
	 * string drops items saved under the old key.
	 */
	private static final String PREF_HISTORY_ITEM_MEMENTO = "com.ibm.team.enterprise.ref.integrity.internal.search.PrefHistoryItemMemento"; //$NON-NLS-1$
	private static final String PREF_HISTORY_ITEM_QUERY = "com.ibm.team.enterprise.ref.integrity.internal.search.PrefHistoryItemQuery"; //$NON-NLS-1$
	private static final String PREF_HISTORY_LIMIT_TO = "com.ibm.team.enterprise.ref.integrity.internal.search.PrefHistoryLimitTo"; //$NON-NLS-1$
	private static final String PREF_HISTORY_SYSTEM = "com.ibm.team.enterprise.ref.integrity.internal.search.PrefHistorySystem"; //$NON-NLS-1$
	private static final String PREF_HISTORY_SYSTEM_DEFINITON = "com.ibm.teamz.ref.integrity.ui.internal.search.PrefHistorySystemDefinition"; //$NON-NLS-1$

	private String fQuery;
	private String fLimitTo;
	private String fSystem;
	private String fSystemDefinition;

	/**
	 * Serializes history items into the given memento.
	 * 
	 * @param memento
	 *            the memento to serialize to
	 * @param items
	 *            the history items to serialize
	 */
	public static void saveTo(IMemento memento, List<HistoryItem> items) {
		// Items are written in list order.
		for (HistoryItem item : items) {
			IMemento child = memento.createChild(PREF_HISTORY_ITEM_MEMENTO);
			child.putString(PREF_HISTORY_ITEM_QUERY, item.getQuery());
			child.putString(PREF_HISTORY_LIMIT_TO, item.getLimitTo());
			child.putString(PREF_HISTORY_SYSTEM, item.getSystem());
			child.putString(PREF_HISTORY_SYSTEM_DEFINITON,
					item.getSystemDefinition());
		}
	}

	/**
	 * Loads a list of history items from the given memento.
	 * 
	 * @param memento
	 *            to load from
	 * @return a list of history items
	 */
	public static List<HistoryItem> loadFrom(IMemento memento) {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		// An attribute missing from a child is read as null, and the item keeps it as null.
		for (IMemento child : memento.getChildren(PREF_HISTORY_ITEM_MEMENTO)) {
			String query = child.getString(PREF_HISTORY_ITEM_QUERY);
			String limitTo = child.getString(PREF_HISTORY_LIMIT_TO);
			String system = child.getString(PREF_HISTORY_SYSTEM);
			String systemDefinition = child
					.getString(PREF_HISTORY_SYSTEM_DEFINITON);
			items.add(new HistoryItem(query, limitTo, system, systemDefinition));
		}
		return items;
	}

	/**
	 * Creates a new history item.
	 * 
	 * @param query
	 *            the query
	 * @param limitTo
	 *            the limit to limit
	 * @param system
	 *            the external system
	 * @param systemDefinition
	 *            the external system definition
	 */
	public HistoryItem(String query, String limitTo, String system,
			String systemDefinition) {
		fQuery = query;
		fLimitTo = limitTo;
		fSystem = system;
		fSystemDefinition = systemDefinition;
	}

	/**
	 * Returns the query.
	 * 
	 * @return the query
	 */
	public String getQuery() {
		return fQuery;
	}

	/**
	 * Returns the limit to setting
	 * 
	 * @return the limit to
	 */
	public String getLimitTo() {
		return fLimitTo;
	}

	/**
	 * Returns the external system
	 * 
	 * @return the external system
	 */
	public String getSystem() {
		return fSystem;
	}

	/**
	 * Returns the external systemdefinition
	 * 
	 * @return the external systemdefinition
	 */
	public String getSystemDefinition() {
		return fSystemDefinition;
	}

	/**
	 * Returns the hashcode of the query.
	 * 
	 * @return the hashcode of the query
	 */
	@Override
	public int hashCode() {
		// Only fQuery feeds the hash, matching equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fQuery == null) ? 0 : fQuery.hashCode());
		return result;
	}

	/**
	 * Two items are equal if their queries are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HistoryItem other = (HistoryItem) obj;
		// limitTo, system and system definition are ignored, so two items that differ only in
		// those are equal, and any deduplication by equals keeps just one of them.
		if (fQuery == null) {
			if (other.fQuery != null)
				return false;
		} else if (!fQuery.equals(other.fQuery))
			return false;
		return true;
	}
}
