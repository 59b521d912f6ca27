/*
 * Accumulates a count and a set of values under a fixed label. addCount and addValue change them
 * independently, and getValues returns the live set.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;

import java.util.Collection;

public class QuerySummary implements IQuerySummary {
	private String fLabel;
	private int fCount;
	private ItemHandleAwareHashSet<Object> fValues;

	public QuerySummary(String label, int count) {
		fLabel= label;
		fCount= count;

		// The values set starts empty and is handed out directly by getValues, so additions show
		// through to callers.
		fValues= new ItemHandleAwareHashSet<Object>();
	}

	public int getCount() {
		return fCount;
	}

	public String getLabel() {
		return fLabel;
	}

	public Collection<Object> getValues() {
		return fValues;
	}

	public void addCount(int count) {
		// Example: built with count 3, then addCount(2) makes it 5; adding values never changes
		// the count.
		fCount += count;
	}

	public void addValue(Object object) {
		fValues.add(object);
	}

}
