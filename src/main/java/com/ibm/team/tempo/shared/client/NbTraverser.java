/*
 * Walks a task graph depth-first from its head nodes to find its most costly path. run resets the
 * counters, seeds each head node's cumulative cost with its own total cost, and initializes the
 * graph's unprocessed-predecessor counts before calling processNode on every head. processNode
 * recurses into successors that still report unprocessed predecessors, first pulling their
 * cumulative cost from their predecessors through computeCumulativeCost. Nodes without successors
 * go to updateTotal, which keeps the largest cumulative cost seen and its node as the critical
 * path tail.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.util.JSMap;

public class NbTraverser extends Traverser implements ITraverser {
    private JSMap<GraphNode[]> ownerNodeTbl = null;
    private JSMap<GraphNode> graphNodeTbl = null;
    private GraphNode criticalPathTailNode = null;
    private GraphNode headNode;
    /**
     * Counts owner-table, successor and predecessor lookups made during run, reported through
     * getLookupCount.
     */
    private int lookupCount = 0;
    private double cost = 0;

    public void run(Graph graph, JSMap<GraphNode[]> ownerNodeTbl) {
        this.ownerNodeTbl = ownerNodeTbl;
        graphNodeTbl = graph.getGraphNodeTbl();
        cost = 0;
        lookupCount = 0;
        initHeadNodeCostFields(graph);
        graph.initUnproccessedPredecessorCount();
        GraphNode[] headNodes = graph.getHeadNodes();
        for (int i = 0; i < headNodes.length; i++) {
            GraphNode headNode = headNodes[i];
            processNode(headNode);
        }
    }

    public GraphNode getCriticalPathTailNode() {
        return criticalPathTailNode;
    }

    public double getCost() {
        return cost;
    }

    public int getLookupCount() {
        return lookupCount;
    }

    public JSMap<GraphNode[]> getOwnerNodeTbl() {
        return ownerNodeTbl;
    }

    public void setCriticalPathTailNode(GraphNode criticalPathTailNode) {
        this.criticalPathTailNode = criticalPathTailNode;
    }

    public JSMap<GraphNode> getGraphNodeTbl() {
        return graphNodeTbl;
    }

    public void processNode(GraphNode graphNode) {
        GraphNode[] ownerNodeLst = null;
        // With no owner table, the previous-owner lookup and computeSlack are skipped and
        // batchOptimization receives null.
        if (ownerNodeTbl != null) {
            ownerNodeLst = (GraphNode[]) ownerNodeTbl.get(graphNode.getOwner());
            lookupCount++;
            GraphNode previousNode = OwnerNodeListUtil.getPreviousOwnerNode(graphNode, ownerNodeLst);
            computeSlack(graphNode, previousNode);
        }
        batchOptimization(graphNode, ownerNodeLst);
        String[] successors = graphNode.getSuccessors();
        int length = successors.length;
        for (int i = 0; i < length; i++) {
            String successorId = successors[i];
            GraphNode successor = graphNodeTbl.get(successorId);
            graphNode.setProcessedNode(true);
            lookupCount++;
            // Successors whose unprocessed-predecessor count has already reached zero are not
            // visited again from this node.
            if (successor.getUnprocessedPredecessors() > 0) {
                computeCumulativeCost(successor);
                processNode(successor);
            }
        }
        if (graphNode.getSuccessors().length == 0) {
            updateTotal(graphNode);
        }
    }

    public double computeCumulativeCost(GraphNode graphNode) {
        // Nodes already marked processed, and nodes without predecessors, return their stored
        // cumulative cost unchanged; every path ends by setting the flag, so later calls skip the
        // predecessor loop.
        if (!graphNode.isProcessedNode() && graphNode.getNrOfPredecessors() > 0) {
            GraphNode[] predecessors = graphNode.getPredecessors();
            for (int i = 0; i < predecessors.length; i++) {
                lookupCount++;
                GraphNode predecessor = predecessors[i];
                graphNode.decrementUnprocessedPredecessors();
                double predecessorCumulativeCost = computeCumulativeCost(predecessor);
                // Cumulative cost is the largest predecessor cumulative cost plus this node's own
                // total cost; e.g. predecessors at 5 and 8 with own cost 3 give 11, and the
                // predecessor at 8 becomes the constraint predecessor, provided the stored value
                // started below 11.
                double cumulativeCost = predecessorCumulativeCost + graphNode.getTotalCost();
                if (cumulativeCost > graphNode.getCumulativeCost()) {
                    graphNode.setCumulativeCost(cumulativeCost);
                    graphNode.setConstraintPredecessor(predecessor);
                }
            }
        }
        graphNode.setProcessedNode(true);
        return graphNode.getCumulativeCost();
    }

    public void initHeadNodeCostFields(Graph graph) {
        GraphNode[] headNodes = graph.getHeadNodes();
        for (int i = 0; i < headNodes.length; i++) {
            GraphNode headNode = headNodes[i];
            headNode.setCumulativeCost(headNode.getTotalCost());
        }
    }

    public void updateTotal(GraphNode graphNode) {
        // The strict comparison keeps the first tail found when a later leaf ties on cost.
        if (graphNode.getCumulativeCost() > cost) {
            setCriticalPathTailNode(graphNode);
            cost = graphNode.getCumulativeCost();
        }
    }
}
