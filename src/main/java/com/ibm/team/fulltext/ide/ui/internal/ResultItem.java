/*
 * A tree node for one IScoredResult, holding a lazily created set of child nodes and a flag that
 * says whether some node has adopted it. Equality comes from the wrapped result, so the child set
 * holds a given result only once.
 */
package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.fulltext.common.model.IScoredResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Container class which is used to construct a tree.
 */
public class ResultItem {
	
	private IScoredResult fResult;
	
	/**
	 * Stays null until the first child is added, so getChildren returns null for a leaf rather
	 * than an empty collection.
	 */
	private Set<ResultItem> fChilds;
	
	private boolean fHasParent;
	
	public boolean hasParent() {
		return fHasParent;
	}

	public void setHasParent(boolean hasParent) {
		fHasParent = hasParent;
	}

	public ResultItem(IScoredResult result) {
		// Fails at once on null, so fResult is never null afterwards.
		Assert.isNotNull(result);
		fResult = result;
	}

	public Collection<ResultItem> getChildren() {
		return fChilds;
	}
	
	public void addChild(ResultItem item) {
		if(fChilds == null) {
			fChilds = new HashSet<ResultItem>();
		}
		fChilds.add(item);
	}
	
	public void addChilds(Collection<ResultItem> list) {
		if(fChilds == null) {
			fChilds = new HashSet<ResultItem>();
		}
		fChilds.addAll(list);
	}
	
	public IScoredResult getResult() {
		return fResult;
	}

	/**
	 * Derived from the wrapped result only, so HashSet drops duplicate children.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fResult == null) ? 0 : fResult.hashCode());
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
		ResultItem other = (ResultItem) obj;
		if (fResult == null) {
			if (other.fResult != null)
				return false;
		} else if (!fResult.equals(other.fResult))
			return false;
		return true;
	}
	
	

}
