/*
 * Yields only the elements of a wrapped iterator that the filter accepts. It always holds the next
 * match in oNext, fetched by the constructor and again by each next call, so hasNext only checks
 * that field and never advances the wrapped iterator.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.util.Iterator;

/**
 *
 * Filtered iterator for extracting specific items from a given iteration
 */
public class FilteredIterator implements Iterator<Object> {
	
	public FilteredIterator(Iterator<?> iter, IFilterCriteria filter){
        this.filter = filter;
        this.iter = iter;
        // Prefetch the first match so hasNext is right before any call to next.
        oNext = findNext();
	}

	/**
	 *@see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		if (oNext!=null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 *@see java.util.Iterator#next()
	 */
	public Object next() {
		Object o = oNext;
		// Once the wrapped iterator runs out, oNext becomes null and hasNext returns false.
		oNext = findNext();
		return o;
		
	}

	/**
	 *@see java.util.Iterator#remove()
	 */
	public void remove() {
        iter.remove();
	}
	
	private Object findNext() {
		Object o = null;
		while(iter.hasNext()) {
			o = iter.next();
			if (filter.satisfies(o)){
				return o;
			}
		}
		return null;
	}

	protected Iterator<?> iter;
	private Object oNext;
    private IFilterCriteria filter;
}
