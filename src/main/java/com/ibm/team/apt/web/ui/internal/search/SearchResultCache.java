/*
 * Shares one SearchResult per query descriptor and counts references to it, acting as the counter
 * each result calls back into. getSearchResult creates an entry on first request and counts every
 * request. Increment and decrement adjust the count, and the entry is removed when the count drops
 * from 1 to 0, so the next request builds a fresh result.
 */
package com.ibm.team.apt.web.ui.internal.search;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.client.internal.query.QueryDescriptor;
import com.ibm.team.apt.web.client.internal.query.SearchResult;

class SearchResultCache extends DojoObject implements SearchResult.IReferenceCounter {

	private static class Entry {

		SearchResult result;
		int refCount;

		public Entry(SearchResult result, int refCount) {
			this.result = result;
			this.refCount = refCount;
		}
	}

	private TypedJSMap<QueryDescriptor, Entry> fCache;

	public SearchResultCache() {
		fCache= new TypedJSMap<QueryDescriptor, Entry>();
	}

	public SearchResult getSearchResult(IUIItemHandle<IProjectArea> projectArea, QueryDescriptor queryDescriptor) {
		Entry entry= fCache.get(queryDescriptor);
		if (entry == null) {
			SearchResult searchResult= new SearchResult(projectArea, queryDescriptor, this);
			// Starts at zero because the increment below also counts this caller, giving 1 for a
			// new entry.
			entry= new Entry(searchResult, 0);
			fCache.put(queryDescriptor, entry);
		}
		entry.refCount++;
		return entry.result;
	}

	public void clear() {
		fCache.clear();
	}

	/*
	 * @see com.ibm.team.apt.web.client.internal.query.SearchResult.IReferenceCounter#increment(com.ibm.team.apt.web.client.internal.query.SearchResult)
	 */
	@Override
	public void increment(SearchResult subject) {
		Entry entry= fCache.get(subject.getQueryDescriptor());
		assert entry != null;
		entry.refCount++;
	}

	/*
	 * @see com.ibm.team.apt.web.client.internal.query.SearchResult.IReferenceCounter#decrement(com.ibm.team.apt.web.client.internal.query.SearchResult)
	 */
	@Override
	public void decrement(SearchResult subject) {
		Entry entry= fCache.get(subject.getQueryDescriptor());
		assert entry != null;
		// Post-decrement compares the old value, so only a count going from 1 to 0 removes the
		// entry.
		if (entry.refCount-- == 1) {
			fCache.remove(subject.getQueryDescriptor());
		}
	}

}
