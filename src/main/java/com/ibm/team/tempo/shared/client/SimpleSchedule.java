/*
 * Stores the Graph passed to its constructor alongside a result node array that starts null.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;

public class SimpleSchedule extends DojoObject {

	private GraphNode[] resultNodeLst = null;
	private Graph graph;
	
	public SimpleSchedule(Graph graph){
		this.graph = graph;
	}
	
}
