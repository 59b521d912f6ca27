/*
 * Holds a graph of GraphNodes keyed by id, along with the order in which they were added and the
 * set of all ids named as successors. run_graph links each node to its predecessors the first time
 * it runs after an add. It then computes every node's cost, finds the head nodes, and hands the
 * graph to an NbTraverser. Afterwards it copies the traverser's total cost, critical-path tail
 * node and lookup count into this graph. getCriticalPath rebuilds the path from that tail by
 * following constraint predecessors. Every successor id must name a node added before the graph is
 * run.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

public class Graph extends DojoObject{
	private GraphNode[] origNodeLst = new GraphNode[0]; // nodes in the order they were input
	private JSMap<GraphNode> graphNodeTbl = new JSMap<GraphNode>(); // lookup table to all nodes created due to input from origNodeLst
	private GraphNode[] headNodeLst = new GraphNode[0]; // a subset nodes from origNodeLst 
												// AND are not a successor of any other node in origNodeLst
	private String[] successorIdLst = new String[0];
	private NbTraverser traverser = new NbTraverser();
	private GraphNode criticalPathTailNode = null;
	private boolean fisRandomVariate = false;
	private boolean isSuccessorValidated = false;
	private double critPathTotalCost = 0;
	private int lookupCount = 0;
	
	public Graph(){
		
	}
	/**
	 * Accepts either one GraphNode or a GraphNode array; anything that is not a GraphNode is
	 * treated as an array.
	 */
	public void add(Object graphNodeOrLst) {
		GraphNode[] graphNodeLst = null;
		if( graphNodeOrLst instanceof GraphNode){
			GraphNode graphNode = (GraphNode) graphNodeOrLst;
			// Wraps a single node in a one-element array so both forms go through the same loop.
			graphNodeLst = new GraphNode[0];
			JSArrays.push( graphNodeLst, graphNode, new GraphNode[0]);
		}else{
			graphNodeLst = (GraphNode[]) graphNodeOrLst;
		}
		
		for (int i = 0; i < graphNodeLst.length; i++ ){
			GraphNode graphNode = graphNodeLst[i];
			// A repeated id replaces the table entry, while origNodeLst still keeps both nodes.
			this.graphNodeTbl.put(graphNode.getId(), graphNode);
			JSArrays.push(this.origNodeLst, graphNode, new GraphNode[0]);
			
			// The flag is only ever set to true here, so once any random-variate node is added the
			// graph stays flagged.
			if(graphNode.isRandomVariate())
				setRandomVariate( true);
			
			String[] successorLst = graphNode.getSuccessors();
			if( successorLst != null ){
				for( int s = 0; s  < successorLst.length; s++){
					String successorId = successorLst[s];
					// A linear search keeps each successor id in the list once, even when several
					// nodes name it.
					if(dojo.indexOf( this.successorIdLst, successorId) < 0){
						JSArrays.push(this.successorIdLst, successorId, new String[0]);
					}
				}
			}
				
		}
		// Forces the next run_graph to link predecessors again, so that newly added nodes are
		// included.
		isSuccessorValidated = false;
	}
	
	public GraphNode[] getOrigNodeLst(){
		return origNodeLst;
	}
	
	public JSMap<GraphNode> getGraphNodeTbl(){
		return graphNodeTbl;
	}
	
	/**
	 * Walks back from the tail through constraint predecessors and then reverses the result. For
	 * example, a tail C whose predecessor is B, whose predecessor is A, gives backward [C,B,A] and
	 * returns [A,B,C]. It returns an empty array before any run.
	 */
	public GraphNode[] getCriticalPath(){
		GraphNode[] criticalPathLst = new GraphNode[0];
		GraphNode[] criticalPathBackwardLst = new GraphNode[0];
		GraphNode graphNode = criticalPathTailNode;
		while( graphNode != null){
			JSArrays.push( criticalPathBackwardLst, graphNode, new GraphNode[0]);
			graphNode = graphNode.getConstraintPredecessor();
		}
		
		for( int i = criticalPathBackwardLst.length -1; i >= 0; i--){
			JSArrays.push( criticalPathLst, criticalPathBackwardLst[i], new GraphNode[0]);
		}
		
		return criticalPathLst;
	}
	
	public double getCritPathTotalCost(){
		return critPathTotalCost;
	}
	
	public boolean isRandomVariate(){
		return fisRandomVariate;
	}
	
	public GraphNode getCriticalPathTailNode(){
		return criticalPathTailNode;
	}

	public void run() {
		run_graph( null);
	}

	public void resetSuccessorValidated() {
		this.isSuccessorValidated = false;
	}

	/**
	 * Replaces the traverser used by run_graph, show and toString.
	 */
	public void accept(NbTraverser aTraverser) {
		this.traverser = aTraverser;	
	}

	public int getLookupCount() {
		return lookupCount;
	}

	public void resetNodes() {
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			graphNodeTbl.get(key).reset();
		}
	}

	public GraphNode[] getHeadNodes() {
		return headNodeLst;
	}
	
	/**
	 * Built once: while the list is non-empty, later adds do not rebuild it.
	 */
	public void buildHeadNodeLst() {
		if (headNodeLst.length > 0)
			return;
		
		headNodeLst = new GraphNode[0];
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			// A head is any node whose id no node lists as a successor. For example, with A→B and
			// B→C the successor list is {B,C}, so the only head is A.
			if(dojo.indexOf(successorIdLst, graphNode.getId()) < 0){
				JSArrays.push(this.headNodeLst, graphNode, new GraphNode[0]);
			}
		}
	}
	
	/**
	 * Relies on the predecessors already linked by initPredecessorCount.
	 */
	public void initUnproccessedPredecessorCount() {
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			graphNode.setUnprocessedPredecessors( graphNode.getNrOfPredecessors());
		}
	}

	public void initPredecessorCount() {
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			String[] successors = graphNode.getSuccessors();
			for( int j = 0; j < successors.length; j++ ){
				String successorId = successors[j];
				// Every successor id must be present in the table, or this lookup yields no node
				// to link to.
				GraphNode successor = graphNodeTbl.get( successorId );
				successor.addPredecessor(graphNode);
			}
		}
	}
	
	public void show() {
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			// Passes true when the traverser has an owner table, and toString uses the same flag.
			graphNode.show( traverser.getOwnerNodeTbl() != null );
		}
	}
	
	public String toString(){
		String result = "";
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			result = result + graphNode.show( traverser.getOwnerNodeTbl() != null );
		}
		return  result;
	}
	
	public void run_graph( JSMap<GraphNode[]> ownerGraphNodeTbl){
		if( ! this.isSuccessorValidated ){
			this.isSuccessorValidated = true;
			this.initPredecessorCount();
		}
		
		// Node costs, the head list and the predecessor links are all prepared before the
		// traverser runs, and its results are copied only after it returns.
		computeCost();
		buildHeadNodeLst();
		traverser.run( this, ownerGraphNodeTbl);
		setCritPathTotalCost( traverser.getCost() );
		setCritPathTailNode( traverser.getCriticalPathTailNode() );
		setLookupCount( traverser.getLookupCount() );
	}
	
	public void computeCost(){
		String[] keys = graphNodeTbl.keys();
		for (final String key : keys){
			GraphNode graphNode = graphNodeTbl.get(key);
			graphNode.computeCost();
		}
	}
	
	public void validateSuccessors(){
	}
	
	public void setRandomVariate(boolean flag) {
		fisRandomVariate = flag;
	}
	
	public void setCritPathTotalCost(double flag) {
		critPathTotalCost = flag;
	}

	public void setLookupCount(int flag) {
		lookupCount = flag;
	}

	public void setCritPathTailNode(GraphNode aGraphNode) {
		criticalPathTailNode = aGraphNode;
	}
}
