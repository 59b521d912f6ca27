package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;

/**
 * Directed graph of GraphNodes keyed by id, with edges given as successor id lists. The traversal
 * itself is delegated to an NbTraverser.
 */
public class Graph extends DojoObject {
	// nodes in the order they were added
	private GraphNode[] origNodeLst = new GraphNode[0];
	// hashtable of graph nodes
	private JSMap<GraphNode> graphNodeTbl = new JSMap<GraphNode>();
	private GraphNode[] headNodeLst = new GraphNode[0];
	// successor id list
	private String[] successorIdLst = new String[0];
	private NbTraverser traverser = new NbTraverser();
	private GraphNode criticalPathTailNode = null;
	private boolean fisRandomVariate = false;
	private boolean isSuccessorValidated = false;
	// critical path cost
	private double critPathTotalCost = 0.0;
	private int lookupCount = 0;
	
	// To add either a single graph node or an array of graph nodes
	public void add(Object graphNodeOrLst)
	{
		GraphNode[] graphNodeLst = null;
		// A single node is wrapped in an array. Any other argument is cast to GraphNode[].
		if (graphNodeOrLst instanceof GraphNode) {
			GraphNode node = (GraphNode)graphNodeOrLst;
			graphNodeLst = new GraphNode[0];
			JSArrays.push(graphNodeLst, node);
		}
		else {
			graphNodeLst = (GraphNode[])graphNodeOrLst;
		}
		for(int i=0; i<graphNodeLst.length; i++) {
			GraphNode graphNode = graphNodeLst[i];
			// Add to hashtables with an id as key
			this.graphNodeTbl.put(graphNode.getId(), graphNode);
			JSArrays.push(this.origNodeLst, graphNode);
			// add only ever turns this flag on, never off.
			if (graphNode.isRandomVariate()) {
				this.setRandomVariate(true);
			}
			// Create successor list
			String[] successorLst = graphNode.getSuccessors();
			if (successorLst != null) { 
				for(int s=0; s<successorLst.length; s++) {
					String successorId = successorLst[s];
					// Successor ids are kept without duplicates. buildHeadNodeLst uses them to
					// decide which nodes are heads.
					if (dojo.indexOf(this.successorIdLst, successorId) < 0) {
						JSArrays.push(this.successorIdLst, successorId);
					}
				}
			}
		}
		// Makes the next run_graph rebuild predecessor links to include the new nodes.
		this.isSuccessorValidated = false;
	}//add
	public GraphNode[] getOrigNodeLst()
	{
		return this.origNodeLst;
	}
	public JSMap<GraphNode> getGraphNodeTbl()
	{
		return this.graphNodeTbl;
	}
	public GraphNode[] getCriticalPath()
	{
		GraphNode[] criticalPathLst = new GraphNode[0];
		GraphNode[] criticalPathBackwardLst = new GraphNode[0];
		// trace back to the first element
		for ( GraphNode graphNode = this.criticalPathTailNode; 
		      graphNode != null; graphNode = graphNode.getConstraintPredecessor() ) {
			JSArrays.push( criticalPathBackwardLst, graphNode );
		}
		// reverse order
		for ( int i = criticalPathBackwardLst.length - 1; i >= 0; i-- ) {
			JSArrays.push( criticalPathLst, criticalPathBackwardLst[i] );
		}
		return criticalPathLst;
	}
	public double getCritPathTotalCost()
	{
		return this.critPathTotalCost;
	}
	public boolean isRandomVariate()
	{
		return this.fisRandomVariate;
	}
	public GraphNode getCriticalPathTailNode()
	{
	return this.criticalPathTailNode;
	}
	public void run()
    {
	  // Runs without an owner node table.
	  this.run_graph(null);
    }
	public void resetSuccessorValidated()
	{
		this.isSuccessorValidated = false;
	}
	public void validateSuccessors()
	{
	}
	public void accept( NbTraverser traverser )
	{
		// The given traverser is the one that run_graph, show and toString will use from now on.
		this.traverser = traverser;
	}
	public int getLookupCount()
	{
		return this.lookupCount;
	}
	// reset all nodes
	public void resetNodes()
	{	         
		for(String key: this.graphNodeTbl.keys() ) {
			this.graphNodeTbl.get(key).reset();
		}
	}
	public GraphNode[] getHeadNodes()
	{
		return this.headNodeLst;
	}
	// Add head nodes (nodes that dont appear in any successor list)
	public void buildHeadNodeLst()
	{
		// if the method has been called before, do not do it again (headNodeLst already computed)
		if ( this.headNodeLst.length > 0 ) {
			return;
		}
		this.headNodeLst = new GraphNode[0];
		for(String key: this.graphNodeTbl.keys() ) {
			GraphNode graphNode = this.graphNodeTbl.get(key);
			if (dojo.indexOf(this.successorIdLst,graphNode.getId()) < 0) {
				JSArrays.push(this.headNodeLst,graphNode);
			}
		}
	}
	// initialize unprocessed predecessor counts to the number of predecessors
	public void initUnproccessedPredecessorCount()
	{
		for(String key: this.graphNodeTbl.keys() ) {
			GraphNode graphNode = this.graphNodeTbl.get(key);
			graphNode.setUnprocessedPredecessors( graphNode.getNrOfPredecessors() );
		}
	}
	public void initPredecessorCount() {
		for(String key: this.graphNodeTbl.keys() ) {
			GraphNode graphNode = this.graphNodeTbl.get(key);
			// for every successor of current element
			for(String successorId: graphNode.getSuccessors() ) {
				// Every successor id must name a node already in the table.
				GraphNode successor = this.graphNodeTbl.get(successorId);
				// register the current element as its predecessor
				successor.addPredecessor( graphNode );
			}
		}
	}
	public void show()
	{         
		for(String key: this.graphNodeTbl.keys() ) {
			this.graphNodeTbl.get(key).show( this.traverser.getOwnerNodeTbl() != null );
		}
	}
	@Override
	public String toString()
	{
		String result = "";
		for(String key: this.graphNodeTbl.keys() ) {
			GraphNode graphNode = this.graphNodeTbl.get(key);
			result += graphNode.show( this.traverser.getOwnerNodeTbl() != null );
		}
		return result;
	}
	// traverses the graph and stores the critical path results
	public void run_graph( JSMap<GraphNode[]> ownerGraphNodeTbl )
	{
		// Predecessor links are built only when add or resetSuccessorValidated has cleared the
		// flag.
		if (!this.isSuccessorValidated) {
			this.isSuccessorValidated = true;
			this.initPredecessorCount();
		}
		// compute graph cost - a graph node computes its own run time
		this.computeCost();
		// Head nodes are built after node costs are computed and before the traverser starts.
		this.buildHeadNodeLst();
		// start traversal
		this.traverser.run( this, ownerGraphNodeTbl );
		// set computation results
		this.setCritPathTotalCost( this.traverser.getCost() ); 
		this.setCritPathTailNode( this.traverser.getCriticalPathTailNode() ); 
		this.setLookupCount( this.traverser.getLookupCount() );
	}
	public void computeCost()
	{         
		for(String key: this.graphNodeTbl.keys() ) {
			this.graphNodeTbl.get(key).computeCost();
		}
	}
	public void setRandomVariate( boolean isRandomVariate )
	{
		this.fisRandomVariate = isRandomVariate;
	}
	public void setCritPathTotalCost( double critPathTotalCost )
	{
		this.critPathTotalCost = critPathTotalCost;
	}
	public void setLookupCount( int lookupCount )
	{
		this.lookupCount = lookupCount;
	}
	public void setCritPathTailNode( GraphNode criticalPathTailNode )
	{
		this.criticalPathTailNode = criticalPathTailNode;
	}
}//Graph
