/*
 * Holds one search query with its scope list and saves or restores lists of them in an IMemento.
 * Each item becomes a child with the query string, and each scope entry becomes a grandchild of
 * that child. loadFrom walks the same structure in document order. Equality and hashing look only
 * at the query, so items with the same query but different scopes compare equal.
 */
package com.ibm.team.fulltext.ide.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IMemento;

public class HistoryItem {
	// Prefix to prevent conflicts with any other plugin when storing data.
	private static final String PREF_HISTORY_ITEM_MEMENTO = "com.ibm.team.fulltext.ide.ui.internal.search.PrefHistoryItemMemento";
	/**
	 * Keys are qualified with the package name so they do not clash with other data in the same
	 * memento.
	 */
	private static final String PREF_HISTORY_ITEM_QUERY = "com.ibm.team.fulltext.ide.ui.internal.search.PrefHistoryItemQuery";
	private static final String PREF_HISTORY_ITEM_SCOPE_MEMENTO = "com.ibm.team.fulltext.ide.ui.internal.search.PrefHistoryItemScopeMemento";
	private static final String PREF_HISTORY_ITEM_SCOPE = "com.ibm.team.fulltext.ide.ui.internal.search.PrefHistoryItemScope";

	private String fQuery;
	private List<String> fSearchScope;
	
	/**
	 * Appends children without removing existing ones, so saving twice into the same memento
	 * stores every item twice. A null scope list fails in the loop.
	 */
	public static void saveTo(IMemento memento, List<HistoryItem> items) {
		for (HistoryItem item : items) {
			IMemento child = memento.createChild(PREF_HISTORY_ITEM_MEMENTO);
			child.putString(PREF_HISTORY_ITEM_QUERY, item.getQuery());
			List<String> searchScope = item.getSearchScope();
			for (String scope : searchScope) {
				IMemento scopeChild = child.createChild(PREF_HISTORY_ITEM_SCOPE_MEMENTO);
				scopeChild.putString(PREF_HISTORY_ITEM_SCOPE, scope);
			}
		}
	}
	
	/**
	 * A child without a query entry gives an item whose query is null. A child without scope
	 * children gives an empty scope list.
	 */
	public static List<HistoryItem> loadFrom(IMemento memento) {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		IMemento[] children = memento.getChildren(PREF_HISTORY_ITEM_MEMENTO);
		for (IMemento child : children) {
			String query = child.getString(PREF_HISTORY_ITEM_QUERY);
			IMemento[] scopeChildren = child.getChildren(PREF_HISTORY_ITEM_SCOPE_MEMENTO);
			List<String> scope = new ArrayList<String>();
			for (IMemento child2 : scopeChildren) {
				scope.add(child2.getString(PREF_HISTORY_ITEM_SCOPE));
			}
			items.add(new HistoryItem(query, scope));
		}
		return items;
	}
	
	public HistoryItem(String query, List<String> searchScope) {
		fQuery = query;
		// The list is stored as given, so later changes by the caller show through getSearchScope.
		fSearchScope = searchScope;
	}
	
	public String getQuery() {
		return fQuery;
	}

	public List<String> getSearchScope() {
		return fSearchScope;
	}

	/**
	 * Built from the query alone, matching equals, so the scope never affects hashing.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fQuery == null) ? 0 : fQuery.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HistoryItem other = (HistoryItem) obj;
		if (fQuery == null) {
			if (other.fQuery != null)
				return false;
		} else if (!fQuery.equals(other.fQuery))
			return false;
		return true;
	}

}
