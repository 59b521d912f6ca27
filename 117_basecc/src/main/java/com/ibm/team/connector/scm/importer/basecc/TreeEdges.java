/*
 * Groups TreeEdge links in insertion order; Traverser builds one group per cyclic merge.
 */
package com.ibm.team.connector.scm.importer.basecc;

import java.util.ArrayList;
import java.util.List;

public class TreeEdges<T>{
	List<TreeEdge<T>> edges = new ArrayList<TreeEdge<T>>();
	
	public void add(TreeEdge<T> edge){
		edges.add(edge);
	}
}
