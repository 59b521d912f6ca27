package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.util.JSMap;

/**
 * Interface definition for traversing graph to generate criticalPath, cost stats
 */
public interface ITraverser {
  /**
   * 
   * @param graph : Graph object representing the structure of how nodes are connected
   * @param ownerGraphNodeTbl: GraphNode collection keyed by owner where each collection is a list of owner assigned tasks
   */
  public void run(Graph graph, JSMap<GraphNode[]> ownerGraphNodeTbl);
  
  /**
   * Get cost for the critical path or the set of AssignedGraphNodes
   * @return
   */
  public double getCost();
  
  /**
   * Get the nr of pred/succ node lookup ops
   * @return
   */
  public int getLookupCount();
  
  
  /**
   * Get the GraphNode representing the tail of the critical path
   * @return
   */
  public GraphNode getCriticalPathTailNode();
  
  
  /**
   * Return the GraphNodes that represent owner completion,
   * as a table keyed by owner with nested node arrays
   * @returns: table of GraphNode arrays
   */
  public JSMap<GraphNode[]> getOwnerNodeTbl();
  
  
} // end of interface
