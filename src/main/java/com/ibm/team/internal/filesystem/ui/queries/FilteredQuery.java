/*
 * Runs another query through the shared QueryCache and keeps, in their original order, the
 * elements the IFilter selects. Equality combines the inner query and the filter, so each filtered
 * result is cached under its own key.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IFilter;

public final class FilteredQuery extends AbstractQuery {
	
	private IQuery toFilter;
	private IFilter toApply;

	public FilteredQuery(IQuery toFilter, IFilter toApply) {
		this.toFilter = toFilter;
		this.toApply = toApply;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof FilteredQuery) {
			FilteredQuery fq = (FilteredQuery) obj;
			if (fq.toApply.equals(this.toApply) && 
					fq.toFilter.equals(this.toFilter)) {
				return true;
			}
			return false;
		}
 		return super.equals(obj);
	}
	
	public int hashCode() {
		return toFilter.hashCode() + toApply.hashCode();
	}
	
	/**
	 * The inner result comes from the cache, so several filters over one query compute it only
	 * once. A new list is built on each call, and the cached list is left unchanged.
	 */
	public List compute(IProgressMonitor mon) throws TeamRepositoryException {
		List unfiltered = QueryCache.execute(toFilter, mon);
		ArrayList filtered = new ArrayList();
		
		Iterator iter = unfiltered.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (toApply.select(next)) {
				filtered.add(next);
			}
		}
		
		return filtered;
	}

}
