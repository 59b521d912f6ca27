/*
 * Rejects tuples whose first element is in a fixed set of node ids; all others pass.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.tdb.store.NodeId;

import java.util.HashSet;
import java.util.Set;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public class UnversionedQuadFilter implements Filter<Tuple<NodeId>> {

	private final Set<NodeId> filterOut;
	
	public UnversionedQuadFilter(Set<NodeId> allVersionedResources) {
		// Copied so later changes to the caller's set do not alter the filter.
		filterOut  = new HashSet<NodeId>(allVersionedResources);
	}
	
	@Override
	public boolean accept(Tuple<NodeId> item) {
		return !filterOut.contains(item.get(0));
	}

}
