/*
 * Holds one task node of a schedule graph: its id, owner, parent plan item, successors kept by id,
 * predecessors kept as node references, and the per-run values a traversal writes, such as start
 * cost, cumulative cost, slack and the constraint predecessor. A node is built either from a
 * TriangularEstimate, which marks it as a random variate, or from a fixed actual cost. computeCost
 * sets the node's cost from one of these two sources. getTotalCost then adds that cost to the
 * start cost. reset clears the traversal state between runs, and the link arrays are created
 * lazily and grown in place.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanItem;

/**
 * ScheduleGraph representations
 */
public class GraphNode extends DojoObject {
  
  
  /**
   * Stays null when the node is built from an actual cost, so computeCost then depends on
   * actualCost being positive.
   */
  private TriangularEstimate estimate = null;
  private double startCost = 0;
  private double cost = 0;
  private double actualCost = 0;
  private double cumulativeCost = 0;
  private double slack = 0;
  private double impact = 0;
  private double targetCost = 0;
  private double effectiveTargetCost = 0;
  private double targetCompletionCost = 0;
  private String owner = "";
  private boolean isRandomVariateFlag = false;
  private boolean isProcessedNodeFlag = false;
  /**
   * Link to the predecessor that fixed this node's start. GraphOptimization follows these links
   * back from the critical path tail node, and reset clears the link.
   */
  private GraphNode constraintPredecessor = null;
  private int priority = 0;
  /**
   * Count of predecessors not yet processed in a traversal. It is lowered one at a time by
   * decrementUnprocessedPredecessors and zeroed by reset.
   */
  private int unprocessedPredecessors = 0;
  /**
   * Both link arrays stay null until first read through their getters, which replace null with an
   * empty array.
   */
  private String[] successors = null;
  private GraphNode[] predecessors = null;
  private String id;
  
  private IPlanItem parent;
  
  /**
   * Any argument that is not a TriangularEstimate is cast to Double and stored as the actual cost,
   * which leaves the node non-random. An estimate goes through setEstimate, which also sets the
   * random-variate flag.
   */
  public GraphNode(String id, Object estimateOrActualCost) {
    this.id = id;
    if(!(estimateOrActualCost instanceof TriangularEstimate)) {
		Double actualCost = (Double)estimateOrActualCost;
		setActualCost(actualCost);
    } else {
		TriangularEstimate estimate = (TriangularEstimate)estimateOrActualCost;
		this.setEstimate(estimate);
    }
    
    parent = null;
  }

  public IPlanItem getParent() {
	return parent;
  }

  public void setParent(IPlanItem parent) {
	this.parent = parent;
  }

  public String getId() {
    return id;
  }
  
  public String getOwner() {
    return owner;
  }
  public void setOwner(String owner) {
    this.owner = owner;
  }
  
  public int getPriority() {
    return priority;
  }
  public void setPriority(int priority) {
    this.priority = priority;
  }
  
  public boolean isProcessedNode() {
    return isProcessedNodeFlag;
  }
  public void setProcessedNode(boolean isProcessedNode) {
    isProcessedNodeFlag = isProcessedNode;
  }
  
  public double getStartCost() {
    return startCost;
  }
  public void setStartCost(double startCost) {
    this.startCost = startCost;
  }
  
  public double getSlack() {
    return slack;
  }
  public void setSlack(double slack) {
    this.slack = slack;
  }

  public double getImpact() {
    return impact;
  }
  public void setImpact(double impact) {
    this.impact = impact;
  }
  
  
  
  public double getCumulativeCost() {
    return cumulativeCost;
  }
  public void setCumulativeCost(double cumulativeCost) {
    this.cumulativeCost = cumulativeCost;
  }
  
  public double getTargetCost() {
    return targetCost;
  }
  
  public void setTargetCost(double targetCost) {
	this.targetCost = targetCost;
  }
  
  public double getEffectiveTargetCost() {
    return effectiveTargetCost;
  }
  
  public void setEffectiveTargetCost(double effectiveTargetCost) {
    this.effectiveTargetCost = effectiveTargetCost;
  }
  
  
  public double getTargetCompletionCost() {
    return this.targetCompletionCost;
  }
  
  
  
  public GraphNode getConstraintPredecessor() {
    return constraintPredecessor;
  }
  
  public void setConstraintPredecessor(GraphNode constraintPredecessor) {
	this.constraintPredecessor = constraintPredecessor;
  }
  

public double getCost() {
	return cost;
}

public double getActualCost() {
	return actualCost;
}

public void setActualCost(double actualCost) {
	this.actualCost = actualCost;
}

/**
 * Start cost plus the cost from the last computeCost. For example, startCost 3 and cost 2.5 give
 * 5.5.
 */
public double getTotalCost() {
  	return this.getStartCost() + this.getCost();
 }
  
  
  
  public int getUnprocessedPredecessors() {
    return unprocessedPredecessors;
  }
  public void setUnprocessedPredecessors(int unprocessedPredecessors) {
    this.unprocessedPredecessors = unprocessedPredecessors;
  }
  public void decrementUnprocessedPredecessors() {
    this.unprocessedPredecessors--;
  }
  
  /**
   * Add the id/name of a successor node
   * @param successor : the id/name of successor node
   */
  public void addSuccessor(String successor) {
    // Null ids are ignored. The push reaches the stored field because getSuccessors stores the
    // array it creates before returning it.
    if(successor != null) JSArrays.push(this.getSuccessors(), successor);
  }
  
  /**
   * Get array of successor names/ids
   * @return
   */
  public String[] getSuccessors() {
    // Storing the new empty array here is what lets addSuccessor push onto the same array the
    // field holds.
    if(successors == null) successors = new String[0];
    return successors;
  }
  
  /**
   * Add predecessor node to the list
   * @param predecessor : node actually representing the predecessor node
   */
  public void addPredecessor(GraphNode predecessor) {
    if(predecessor != null) JSArrays.push(this.getPredecessors(), predecessor);
  }
  
  /**
   * Get an array of nodes actually representing the predecessor nodes
   * @return
   */
  public GraphNode[] getPredecessors() {
    if(predecessors == null) predecessors = new GraphNode[0];
    return predecessors;
  }
  
  /**
   * Reset predecessor list to zero length
   */
  public void clearPredecessors() {
	// Nulling the field means the next getPredecessors call creates a fresh empty array. Arrays
	// returned earlier keep their contents.
	predecessors = null;
  }
  
  
  /**
   * Get number of predecessors
   * @return
   */
  public int getNrOfPredecessors() {
    return getPredecessors().length;
  }
  
  public boolean isRandomVariate() {
  	return this.isRandomVariateFlag;
  }
  public void setSuccessors(String[] successors) {
    this.successors = successors;
  }
  
  public TriangularEstimate getEstimate() {
    return estimate;
  }
  
  public void setEstimate(TriangularEstimate estimate) {
    this.estimate = estimate;
	// Setting an estimate always marks the node as a random variate, and nothing in this class
	// clears the flag again.
	isRandomVariateFlag = true;
  }
  
  /**
   * Returning the id makes string concatenation of a node yield its id.
   */
  public String toString() {
    return this.getId();
  }
  
  public String show(boolean withSlack) {
    String buf = "";
    buf = buf + " Id=" + this.getId();
    buf = buf + " owner=" + this.getOwner();
    buf = buf + " estimate=[" + estimate + "]";
    buf = buf + " startCost=" + this.getStartCost();
    buf = buf + " cost=" + JSMath.round(getCost());
    buf = buf + " impact="+impact;
    buf = buf + " cumulativeCost=" + JSMath.round(this.getCumulativeCost());
    if(withSlack) buf = buf + " slack=" + this.getSlack();
    buf = buf + " predecessors=[" + getPredecessors() + "]";
    buf = buf + " successors=[" + getSuccessors() + "]";
    return buf;
  }
  
  
  /**
   * Clears only per-run traversal state. Cost, start cost, impact, target costs, owner and the
   * graph links are kept between runs.
   */
  public void reset() {
    this.setSlack(0);
    this.setCumulativeCost(0);
    this.setUnprocessedPredecessors(0);
    this.setProcessedNode(false);
    constraintPredecessor = null;
  }
  
  
  
  /**
   * For a random variate, compute the cost from the estimate (PD) 
   */
  public void computeCost() {
	 // A positive actual cost takes precedence over the estimate. With zero or negative actual
	 // cost, an estimate must be set, because its computeCost is called without a null check.
	 if(actualCost > 0) {
		this.cost = actualCost;
	 } else {
		 estimate.computeCost();
		 this.cost = estimate.getCost();
	 }
  }
}
