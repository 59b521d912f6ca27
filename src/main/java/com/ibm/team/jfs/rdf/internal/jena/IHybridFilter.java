/*
 * Accepts or rejects a graph by its node, and names the filter by an identifier.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.graph.Node;

public interface IHybridFilter {

	boolean accept(Node graphNode);

	String getFilterId();
	
}
