/*
 * Wraps a list of scored search results and records, for each result type, the URIs of the first
 * and last result of that type, plus an ordinal set by the order in which types first appear. A
 * viewer can then ask whether a result starts or ends its type's group, and which group index to
 * sort it by. The category map is built once in the constructor and is not changed afterwards.
 */
package com.ibm.team.fulltext.ide.ui.internal.history;

import com.ibm.team.fulltext.common.model.IScoredResult;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Java object representation of the search result set. 
 */
class ResultModel {
	  
	private List<IScoredResult> fResults;
	private Map<String,CategoryElement> fCategories = new HashMap<String,CategoryElement>();
	
	@SuppressWarnings("unchecked")
    public ResultModel(List<IScoredResult> list) {
	    fResults = list==null ? Collections.EMPTY_LIST : list;
	    for (Iterator<IScoredResult> iterator = fResults.iterator(); iterator.hasNext();) {
        	 IScoredResult result = iterator.next();
        	 URI uri = result.getResult().getURI();
        	 String type = result.getResult().getType();
        	 CategoryElement element = fCategories.get(type);
        	 // The ordinal is the map size before insertion, so types are numbered 0, 1, 2 in
        	 // order of first appearance; for example, types A, B, A give A=0 and B=1, and A's
        	 // last URI becomes the third result.
        	 if (element == null) 
        		 fCategories.put(type, new CategoryElement(uri, uri, fCategories.size()));        	 
        	 else
        		 element.setLast(uri);
		}
	}

	public List<IScoredResult> getItems() {
	    return fResults;
	}
	
	public boolean isFirstInCategory(IScoredResult element) {
		String type = element.getResult().getType();
		URI uri = element.getResult().getURI();
		
		CategoryElement category = fCategories.get(type);
		if (category!=null) {
			URI first = category.getFirst();
			if (first!=null)
				return first.equals(uri);
		}
		
		return false;
	}

	public boolean isLastInCategory(IScoredResult element) {
		String type = element.getResult().getType();
		URI uri = element.getResult().getURI();
		
		CategoryElement category = fCategories.get(type);
		if (category!=null) {
			URI last = category.getLast();
			if (last!=null)
				return last.equals(uri);
		}
		return false;	
	}

	public int category(IScoredResult element) {
		String type = element.getResult().getType();
		// Throws NullPointerException for a type that was not in the constructor's list.
		return fCategories.get(type).getOridinal();
	}	
		
	private static class CategoryElement {
		private URI fFirst;
		private URI fLast;
		private int fOridinal;

		public CategoryElement(URI first, URI last, int oridinal) {
			this.fFirst = first;
			this.fLast = last;
			this.fOridinal = oridinal;
		}
		
		public URI getFirst() {
			return fFirst;
		}

		public URI getLast() {
			return fLast;
		}
		
		public void setLast(URI last) {
			this.fLast = last;
			
		}

		public int getOridinal() {
			return fOridinal;
		}
	}
	
}
