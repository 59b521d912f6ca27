/*
 * Keeps a most-recently-used ranking of filter ids, stored in the plugin preference store as a
 * comma-separated string that is loaded in the constructor and written back in dispose. Activating
 * a filter moves its id to the front and notifies the usage listeners. getFilterHotlist picks up
 * to a given number of ids, first from the ranking limited to the available filters and then
 * topped up from the default ids.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;

public class FilterUsageStatistics  {

	private static final String FILTER_USAGE_PREFERENCE = "filterUsage"; //$NON-NLS-1$

	/**
	 * Uses the default equality mode, unlike the identity mode used elsewhere.
	 */
	private ListenerList fUsageChangeListeners = new ListenerList();
	
	/**
	 * The head is the most recently activated id; registerFilterActivated removes an id before
	 * putting it at the front, so activation never leaves it in two places.
	 */
	private LinkedList<String> fFilterRanking;

	public FilterUsageStatistics() {
		fFilterRanking = new LinkedList<String>();
		IPreferenceStore preferenceStore = PlanningUIPlugin.getDefault().getPreferenceStore();
		loadUsageList(preferenceStore);
	}
	
	public void dispose() {
		IPreferenceStore preferenceStore = PlanningUIPlugin.getDefault().getPreferenceStore();
		storeUsageList(preferenceStore);
	}

	
	public void addUsageChangeListener(IUsageChangeListener listener) {
		fUsageChangeListeners.add(listener);
	}

	public void removeUsageChangeListener(IUsageChangeListener listener) {
		fUsageChangeListeners.remove(listener);
	}


	/**
	 * Example: with listLength 3, ranking [a,b,c,d], available {b,d} and defaults [x,b,y], ranked
	 * b and d are taken and then x; the result is a HashSet, so the array order does not follow
	 * the ranking, and default ids are not checked against the available set.
	 */
	public String[] getFilterHotlist(int listLength, Set<String> availableFilters, Collection<String> defaultFiltersIds) {
		Set<String> result = new HashSet<String>(listLength);
		Iterator<String> filterIterator = fFilterRanking.iterator();
		while (result.size() < listLength && filterIterator.hasNext()) {
			String filterId = filterIterator.next();
			if (availableFilters.contains(filterId)) {
				result.add(filterId);
			}
		}
		Iterator<String> defaultFilterIterator = defaultFiltersIds.iterator();
		while (result.size() < listLength && defaultFilterIterator.hasNext()) {
			String defaultFilterId = defaultFilterIterator.next();
			if (! result.contains(defaultFilterId)) {
				result.add(defaultFilterId);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Clears the ranking without notifying listeners; the preference is only overwritten on
	 * dispose.
	 */
	public synchronized void clearUsage() {
		fFilterRanking.clear();
	}
	
	
	/**
	 * Example: ranking [a,b,c] and activating c gives [c,a,b] and fires an event; activating a
	 * leaves it unchanged and fires nothing.
	 */
	public synchronized void registerFilterActivated(String filterId) {
		String firstElement = fFilterRanking.peek();
		if (filterId.equals(firstElement)) {
			return;
		}
		fFilterRanking.remove(filterId);
		fFilterRanking.addFirst(filterId);
		fireRankingChangedEvent();
	}

	
	private void loadUsageList(IPreferenceStore preferenceStore) {
		String filterUsageString = preferenceStore.getString(FILTER_USAGE_PREFERENCE);
		if (filterUsageString == null) {
			return;
		}
		// Each comma-separated entry may carry details after a colon, but only the part before the
		// first colon is kept; for example "f1:3,f2" loads [f1, f2].
		String[] filterUsageArray = filterUsageString.split(","); //$NON-NLS-1$
		for (String filterUsage : filterUsageArray) {
			String[] usageDetails = filterUsage.split(":"); //$NON-NLS-1$
			if (usageDetails.length > 0) {
				String id = usageDetails[0];
				fFilterRanking.add(id);
			}
		}
	}
	
	/**
	 * Writes only the ids in ranking order, so any details read at load time are dropped.
	 */
	private void storeUsageList(IPreferenceStore preferenceStore) {
		StringBuilder filterUsage = new StringBuilder();
		for (String filterId : fFilterRanking) {
			if (filterUsage.length() > 0) {
				filterUsage.append(',');
			}
			filterUsage.append(filterId);
		}
		preferenceStore.setValue(FILTER_USAGE_PREFERENCE, filterUsage.toString());		
	}

	private void fireRankingChangedEvent() {
		Object[] listeners = fUsageChangeListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IUsageChangeListener) listeners[i]).filterRankingChanged();
		}
	}

}
