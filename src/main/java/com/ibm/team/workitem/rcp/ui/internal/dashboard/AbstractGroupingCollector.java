/*
 * Base for grouping collectors: it keeps an ordered list of summaries, finds the first one whose
 * values contain a key, adds summaries without duplicates and hands out copies, so subclasses and
 * callers can filter results freely.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGroupingCollector implements IGroupingCollector {

	private List<QuerySummary> fSummaries;

	public AbstractGroupingCollector() {
		fSummaries = new ArrayList<QuerySummary>();
	}

	protected QuerySummary findExisting(Object key) {
		for (QuerySummary summary : fSummaries) {
			if (summary.getValues().contains(key)) {
				return summary;
			}
		}
		return null;
	}

	protected void addSummary(QuerySummary summary) {
		if (!fSummaries.contains(summary)) {
		    fSummaries.add(summary);
		}
	}

	protected boolean isEmpty() {
		return fSummaries.isEmpty();
	}

	public List<IQuerySummary> getSummaries() {
		// A fresh copy, so removing entries does not affect the collector.
		List<IQuerySummary> summaries = new ArrayList<IQuerySummary>(fSummaries);
		return summaries;
	}

	protected boolean isEmptyKey(String key) {
		if (key == null || "".equals(key)) {
			return true;
		}
		return false;
	}

}
