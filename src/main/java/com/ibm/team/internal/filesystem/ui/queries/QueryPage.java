/*
 * Returns the slice from start up to, but not including, start plus length of another query's
 * cached result. Nested pages are flattened, so one page always wraps the real query directly.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public final class QueryPage extends AbstractQuery implements IQuery {
	
	private IQuery toWrap;
	private int start;
	private int length;

	public QueryPage(IQuery toWrap, int start, int length) {
		this.start = start;
		this.length = length;
		this.toWrap = toWrap;
	}
	
	public IQuery getPage(int start, int length) {
		// Offsets add up and the length is clipped to what remains of this page. Page (10,
		// 20).getPage(5, 30) gives (15, 15); getPage(25, 5) gives (35, 0), which is empty.
		return new QueryPage(toWrap, start + this.start, Math.min(length, Math.max(0, this.length - start)));
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof QueryPage) {
			QueryPage page = (QueryPage) obj;
			if (page.start == start &&
					page.length == length &&
					page.toWrap.equals(toWrap)) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		// Length is left out, so pages that differ only in length share a hash but still compare
		// unequal.
		return start + toWrap.hashCode();
	}
	
	/**
	 * Walks the whole inner list, even past the window. Start 2 and length 3 on six elements keeps
	 * indices 2, 3 and 4; a start beyond the end yields an empty list.
	 */
	public List compute(IProgressMonitor mon) throws TeamRepositoryException {
		List unfiltered = QueryCache.execute(toWrap, mon);
		List filtered = new ArrayList();
		int counter = 0; 
		Iterator iter = unfiltered.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if (counter >= start && counter < start + length) {
				filtered.add(next);
			}
			counter++;
		}
		return filtered;
	}

}
