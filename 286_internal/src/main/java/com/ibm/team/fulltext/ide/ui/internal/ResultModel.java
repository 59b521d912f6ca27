/*
 * Builds a tree from flat scored results. Each result and each container URI maps to exactly one
 * ResultItem in fAllItems. A container item is made from the URI and the highest score seen among
 * its children. Every item added as a child is flagged, and the unflagged items become the roots.
 */
package com.ibm.team.fulltext.ide.ui.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IScoredResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transforms the flat list of <code>IScoredResult</code> into a tree representation.
 */
public class ResultModel {

	/**
	 * Empty until the constructor runs createModel; getRootElements hands out this array itself.
	 */
	private ResultItem[] fRootElements = new ResultItem[0];
	
	private Map<URIReference, ResultItem> fAllItems = new HashMap<URIReference, ResultItem>();
	
	public ResultModel(IScoredResult[] results) {
		createModel(results);
	}
	
	/**
	 * @return Array of {@link ResultItem}.
	 */
	public Object[] getRootElements() {
		return fRootElements;
	}
	
	private void createModel(IScoredResult[] results) {
		for (IScoredResult result : results) {
			// A result with null containers is treated as having none, so it becomes a root unless
			// another result lists it as a container.
			URIReference[] containers = result.getContainers() != null ? result.getContainers() : new URIReference[0];
			// A result URI seen twice reuses the first item and keeps the first IScoredResult.
			ResultItem resultItem = fAllItems.get(result.getResult());
			if(resultItem == null) {
				resultItem = new ResultItem(result);
				fAllItems.put(result.getResult(), resultItem);
			}				
			for (URIReference uriReference : containers) {
				ResultItem containerItem = fAllItems.get(uriReference);
				// A later child with a higher score replaces the container item. If child A (0.4)
				// creates container C at 0.4 and child B (0.9) follows, C is rebuilt at 0.9 and
				// takes over A.
				if(containerItem == null || containerItem.getResult().getScore() < result.getScore() ) {
					Collection<ResultItem> takeOverChilds = containerItem != null ? containerItem.getChildren() : null;
					containerItem = new ResultItem(new ScoredResultAdapter(uriReference, result.getScore()));
					if(takeOverChilds != null) {
						containerItem.addChilds(takeOverChilds);
					}
					fAllItems.put(uriReference, containerItem);
				}				
				containerItem.addChild(resultItem);
				resultItem.setHasParent(true);
			}
		}
		// Find root elements.
		Collection<ResultItem> allItems = fAllItems.values();
		List<ResultItem> rootElements = new ArrayList<ResultItem>();
		// Root order follows HashMap iteration, so it is unspecified.
		for (ResultItem item : allItems) {
			if(!item.hasParent()) {
				rootElements.add(item);
			}
		}
		fRootElements = rootElements.toArray(new ResultItem[rootElements.size()]);
	}
}
