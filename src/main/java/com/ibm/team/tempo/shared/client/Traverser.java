package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class Traverser extends DojoObject{
	//inversely traverse in topological order

	
	public void batchOptimization(GraphNode graphNode, GraphNode[] ownerNodeLst) {
		//if there is a slack, try to move to the end of next immediate
		// owner node
		if (graphNode.getSlack() > 0)
		{
			//if next immediate node free - break cycle
			GraphNode nextFreeNode = OwnerNodeListUtil.getNextFreeNode(graphNode, ownerNodeLst);
			// Without a free next node the owner's order is left as it is.
			if (nextFreeNode != null) 
			{
				//prev owner node neighbor
				GraphNode prevOwnerNode = OwnerNodeListUtil.getPreviousOwnerNode(graphNode, ownerNodeLst);		
				//remove from predecessor
				String[] successors= prevOwnerNode.getSuccessors();

				// The old link is removed only if present, but the new successor is always added.
				int successorPos = JSArrays.indexOf(successors, (Object)graphNode.getId());
				if (successorPos > -1)
					JSArrays.splice( successors, successorPos, 1);
				prevOwnerNode.addSuccessor(nextFreeNode.getId()); 
				// nextFreeNode now runs right after prevOwnerNode, so its cost chains from there,
				// e.g. 10 + 4 = 14, and graphNode then ends at 14 plus its own cost.
				double nextFreeNodeCumulativeCost = prevOwnerNode.getCumulativeCost() + nextFreeNode.getTotalCost();
				nextFreeNode.setCumulativeCost(nextFreeNodeCumulativeCost);
				GraphNode[] predecessors = nextFreeNode.getPredecessors();
				
				// Predecessors hold node objects, not ids, so the node itself is looked up.
				int predecessorPos = JSArrays.indexOf(predecessors, (Object)graphNode);
				if (predecessorPos > -1)
					JSArrays.splice(predecessors, predecessorPos, 1);
				// Slack is computed only after nextFreeNode's new cumulative cost is set, because
				// it reads that value.
				computeSlack(nextFreeNode, prevOwnerNode);
				//link to current successor
				graphNode.setCumulativeCost(nextFreeNodeCumulativeCost + graphNode.getTotalCost());
				//equalize successor
				successors = graphNode.getSuccessors();
				successorPos = JSArrays.indexOf(successors, (Object)nextFreeNode.getId());
				if (successorPos > -1)
					JSArrays.splice(successors, successorPos, 1);
				graphNode.addSuccessor(OwnerNodeListUtil.getNextOwnerNode(graphNode,ownerNodeLst).getId()); 
				//compute slack implicitly
				computeSlack(graphNode, nextFreeNode);
			}
		}
	}
	
	
	//assumes topological order
	public void computeSlack(GraphNode graphNode, GraphNode prevOwnerNode) {		
		// Same owner: slack is the wait between the predecessor's finish and the owner becoming
		// free, e.g. 12 - 8 = 4. A different owner leaves the slack unchanged.
		if (prevOwnerNode != null) { // previous owner Node exists
			if (graphNode.getOwner() == prevOwnerNode.getOwner()) {// same owner
				if (graphNode.getConstraintPredecessor() == null) { 
					// no dependency, no slack
					graphNode.setSlack(0);
				} else { // graph node having the same owner
					double slack = 0;
					// get cumulative during previous visits
					// this will only be
					// done once when prev owner node visit comes
					//if idle take latest slack
					slack = graphNode.getConstraintPredecessor().getCumulativeCost() -
							prevOwnerNode.getCumulativeCost();
					if (slack < 0) // due to irrational error
						slack = 0; 
					graphNode.setSlack(slack);
				}
			}
		} else { //previous owner Node doesn't exist
			// An owner's first node waits for the whole cumulative cost of its constraint
			// predecessor, or zero without one.
			double slack = 0;
			GraphNode constraintPredecessor = graphNode.getConstraintPredecessor();
			if (constraintPredecessor != null)
				slack = graphNode.getConstraintPredecessor().getCumulativeCost();
			if (slack < 0) // due to irrational error
				slack = 0;
			graphNode.setSlack(slack);
		}
	}
}
