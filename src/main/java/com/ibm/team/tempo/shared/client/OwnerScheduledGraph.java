/*
 * Builds a graph in which tasks sharing an owner are sequenced one after another. The constructor
 * groups nodes by owner and chains each owner's nodes in list order with successor links. It then
 * clears every node's predecessors and adds each node to the graph. run hands the owner table to
 * run_graph so that traversal can consult each owner's sequence.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

public class OwnerScheduledGraph extends Graph {
    private JSMap<GraphNode[]> ownerGraphNodeTbl = new JSMap<GraphNode[]>();
    private GraphNode[] graphNodeLst;

    public OwnerScheduledGraph(GraphNode[] graphNodeLst) {
        super();
        this.graphNodeLst = graphNodeLst;
        buildOwnerGraphNodeTbl(this.graphNodeLst);
        for (int i = 0; i < this.graphNodeLst.length; i++) {
            GraphNode graphNode = (GraphNode) this.graphNodeLst[i];
            graphNode.clearPredecessors();
            this.add(graphNode);
        }
    }

    public JSMap<GraphNode[]> getOwnerGraphNodeTbl() {
        return ownerGraphNodeTbl;
    }

    public void run() {
        super.run_graph(getOwnerGraphNodeTbl());
    }

    public GraphNode[] getGraphNodeLst() {
        return graphNodeLst;
    }

    public void buildOwnerGraphNodeTbl(GraphNode[] graphNodeLst) {
        for (int i = 0; i < graphNodeLst.length; i++) {
            GraphNode graphNode = graphNodeLst[i];
            // Nodes without an owner are grouped under "Unknown", and the node itself is given
            // that owner.
            if (graphNode.getOwner() == null) {
                graphNode.setOwner("Unknown");
            }
            if (ownerGraphNodeTbl.get(graphNode.getOwner()) != null) {
                // The array already stored in the table is pushed to directly, with no second put;
                // a new owner gets a fresh one-element array.
                JSArrays.push(ownerGraphNodeTbl.get(graphNode.getOwner()), graphNode);
            } else {
                GraphNode[] ownerNodeLst = new GraphNode[0];
                JSArrays.push(ownerNodeLst, graphNode);
                ownerGraphNodeTbl.put(graphNode.getOwner(), ownerNodeLst);
            }
        }
        buildResourceDependencies();
    }

    public void buildResourceDependencies() {
        String[] keys = ownerGraphNodeTbl.keys();
        for (String key : keys) {
            GraphNode prevGraphNode = null;
            GraphNode[] ownerNodeLst = ownerGraphNodeTbl.get(key);
            for (int j = 0; j < ownerNodeLst.length; j++) {
                final GraphNode graphNode = (GraphNode) ownerNodeLst[j];
                final String graphNodeId = graphNode.getId();
                // A link from the previous node is added only when its successors do not already
                // list this id, so repeated builds add no duplicates; e.g. owner nodes n1, n2, n3
                // gain the links n1 to n2 and n2 to n3.
                boolean isSuccessor = prevGraphNode != null
                        && !dojo.some(prevGraphNode.getSuccessors(), new dojo.Selector<String>() {
                            public boolean select(String successorKey, int index, String[] arr) {
                                if (successorKey == graphNodeId) {
                                    return true;
                                }
                                return false;
                            }
                        });
                if (isSuccessor) {
                    prevGraphNode.addSuccessor(graphNodeId);// dependency
                }
                prevGraphNode = graphNode;
            }
        }
    }
}
