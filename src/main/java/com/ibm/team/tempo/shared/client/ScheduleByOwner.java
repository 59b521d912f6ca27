/*
 * Gathers the per-owner node arrays of an OwnerScheduledGraph into one flat result array and sets
 * each node's impact from its estimate's distribution. No scheduling happens here. load must run
 * before getScheduleResult returns anything but null, and each call rebuilds the array from the
 * graph's current owner table.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

public class ScheduleByOwner extends DojoObject {
	private OwnerScheduledGraph ownerScheduledGraph;
	private GraphNode[] scheduleResult;

	public ScheduleByOwner(OwnerScheduledGraph ownerScheduledGraph) {
		this.ownerScheduledGraph = ownerScheduledGraph;
	}

	// we dont do the scheduling, just record the result for the view component
	public void load() {
		scheduleResult = new GraphNode[0];

		JSMap<GraphNode[]> ownerNodeTbl = ownerScheduledGraph
				.getOwnerGraphNodeTbl();
		// Owners are visited in the order keys() returns them, and each owner's nodes keep their
		// array order.
		for (String ownerId : ownerNodeTbl.keys()) {
			GraphNode[] ownerNodes = ownerNodeTbl.get(ownerId);

			for (int i = 0; i < ownerNodes.length; i++) { 
				GraphNode graphNode = ownerNodes[i]; 
				JSArrays.push(scheduleResult, graphNode);
				populateImpact(graphNode);
			}
		}
	}

	public GraphNode[] getScheduleResult() {
		return scheduleResult;
	}

	public OwnerScheduledGraph getGraph() {
		return ownerScheduledGraph;
	}

	public void populateImpact(GraphNode graphNode) {
		TriangularEstimate estimate = graphNode.getEstimate();
		double impactDbl = ImpactFunc.getValue(estimate.getPd());
		graphNode.setImpact(impactDbl);
	}

}
