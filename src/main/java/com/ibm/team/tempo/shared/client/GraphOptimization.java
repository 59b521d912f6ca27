package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;

/**
 * Base class for simulating/analyzing Graph of GraphNodes
 */
public class GraphOptimization extends DojoObject{
  private JSMap<GraphNode[]> ownerGraphNodeTbl = null;  
  private OwnerScheduledGraph graph = null;
  
  private GraphNode[] scheduleResult = null;
  private double overallCost = 0;
  
  /**
   * Constructor
   * @param schedule : ScheduleByOwner object (contains the graph and its schedule result)
   */
 
  public GraphOptimization(ScheduleByOwner schedule) {
	// The graph, schedule result and owner table are fixed here. Which of them is null selects the
	// metrics branch in __doSimulate.
	graph = schedule.getGraph();
  	scheduleResult = schedule.getScheduleResult();
  	ownerGraphNodeTbl = graph.getOwnerGraphNodeTbl();
  }
  
  
  /**
   * Simulate the graph for n iterations, collecting the node cost distributions
   * @param n
   * @return
   */
  public OptimizationResults simulate(int n) {
	// Collects node cost distributions and prints no per-iteration node details.
	return __doSimulate(n, false, true);
  }
  
  public double getOverallCost() {
    return this.overallCost;
  }
  
  public int getLookupCount(OwnerScheduledGraph graph) {
    return graph.getLookupCount();
  }
  
  
  
  /**
   * The main simulation routine
   * @param n
   * @param showNodes : if true it will show details about the graph nodes
   * @param showNodeDistributions : if true it will show detail cost stats about the nodes
   * @return
   */
  private OptimizationResults __doSimulate(int n, boolean showNodes, boolean showNodeDistributions) {
  	// Get all the nodes and transfer to the MonteCarloGraphNodes since there is additional
  	// info unique to multiple simulations
  	JSMap<MonteCarloGraphNode> monteCarloNodeTbl = __populateMonteCarloNodes(graph.getGraphNodeTbl(), n, showNodeDistributions);

  	CostDistribution costDistribution = new CostDistribution(n,null);
  	double cost = 0;
  	int lookupCount = 0;
  	
  	for(int i =0; i < n; i++) {
        // Cleared per iteration because __updateSimpleScheduledMetrics adds to it node by node.
        // After the loop it holds only the last iteration's value.
        this.overallCost = 0;
  		// Reset must come before run, or slack, cumulative cost and the critical path links from
  		// the previous iteration would carry over.
  		graph.resetNodes();
  		graph.run();
        // No schedule result means an unscheduled graph. A result without an owner table means a
        // flattened schedule. Otherwise the schedule is owner partitioned.
        if(scheduleResult == null) {
          this.__updateGraphMetrics(graph, monteCarloNodeTbl);
        } else if(ownerGraphNodeTbl == null) {
          this.__updateSimpleScheduledMetrics(scheduleResult, monteCarloNodeTbl);
        } else {
          this.__updateOwnerScheduledMetrics(monteCarloNodeTbl, ownerGraphNodeTbl);
        }
        
        // Runs after the metrics update, against the links that graph.run just set.
        this.__updateCriticalPathNodeCount(graph, monteCarloNodeTbl);

  		cost = graph.getCritPathTotalCost();

  		costDistribution.update(cost);
  		
  		// Summed over all n iterations, not averaged.
  		lookupCount += this.getLookupCount(graph);
  		
  		if(showNodes) graph.show();
  	} // next i
  	
  	OptimizationResults results = new OptimizationResults(costDistribution, lookupCount);
  	results.setMonteCarloNodeTbl(monteCarloNodeTbl);
  	return results;
   
  }

  	/**
  	 * Initialize the MonteCarloGraphNodes from original GraphNode representation
  	 * @param graphNodeTbl
  	 * @param n
  	 * @param showNodeDistributions
  	 * @return set of MonteCarloNodes
  	 */
  	public JSMap<MonteCarloGraphNode> __populateMonteCarloNodes(JSMap<GraphNode> graphNodeTbl, int n, boolean showNodeDistributions) {
  		JSMap<MonteCarloGraphNode> monteCarloNodeTbl = new JSMap<MonteCarloGraphNode>();
  		// Keys are copied as they stand, while later lookups use graphNode.getId(). Each key must
  		// equal its node's id, or get returns null and the update call throws.
  		for(String key:graphNodeTbl.keys()) {
  			monteCarloNodeTbl.put(key, new MonteCarloGraphNode(graphNodeTbl.get(key), n, showNodeDistributions));
  		}
  		return monteCarloNodeTbl;
  	}
  	
  	
  	/**
  	 * For the critical path metric, go back up the constraintPredecessor chain from the tail node
  	 * and increment the count for each node and on the critical path and put it in the updated monteCarloGraphNode
  	 * @param graph
  	 * @param monteCarloNodeTbl
  	 */
  	public void __updateCriticalPathNodeCount(OwnerScheduledGraph graph, JSMap<MonteCarloGraphNode> monteCarloNodeTbl) {
	    // iterate up the critical path
	    GraphNode graphNode = graph.getCriticalPathTailNode();
	    // Ends at the first node without a constraint predecessor. Each node on the chain is
	    // counted once per iteration.
	    while(graphNode != null) {
		    MonteCarloGraphNode monteCarloGraphNode = monteCarloNodeTbl.get(graphNode.getId());
		    monteCarloGraphNode.incrementOnCritPathCount();
		    graphNode = graphNode.getConstraintPredecessor();
	    } // end while
  	}
  	
  	
  	/**
  	 * For unscheduled graphs update the graphNode metrics for each execution
  	 * @param graph
  	 * @param monteCarloNodeTbl
  	 */
  	public void __updateGraphMetrics(OwnerScheduledGraph graph, JSMap<MonteCarloGraphNode> monteCarloNodeTbl) {
  		// cycle through all the nodes to update the following:
  	    // * slack
        // * cost
        // * cost distribution in case showNodeDistributions is set
        JSMap<GraphNode> graphNodeTbl = graph.getGraphNodeTbl();
  		for(String nodeId:graphNodeTbl.keys()) {
  			GraphNode graphNode = graphNodeTbl.get(nodeId);
  			MonteCarloGraphNode monteCarloGraphNode = monteCarloNodeTbl.get(nodeId);
  			this.__updateMetrics(graphNode, monteCarloGraphNode);
  		} // next nodeId
  	}
  	
  	
  	/**
  	 * For scheduled graphs which have been flattened but not owner partitioned update metrics
  	 * @param scheduleResult
  	 * @param monteCarloNodeTbl
  	 */
  	public void __updateSimpleScheduledMetrics(GraphNode[] scheduleResult, JSMap<MonteCarloGraphNode> monteCarloNodeTbl) {
    	// Schedule order matters because overallCost is a running sum. With total costs 5 then 3,
    	// the second node is tested at 8 against its targets.
    	for(int i=0; i < scheduleResult.length; i++) {
            GraphNode graphNode = scheduleResult[i];
            MonteCarloGraphNode monteCarloGraphNode = monteCarloNodeTbl.get(graphNode.getId());
    		this.__updateMetrics(graphNode, monteCarloGraphNode);
        	this.overallCost = this.overallCost + graphNode.getTotalCost();
        	monteCarloGraphNode.updateAbleToCompleteCount(this.overallCost, graphNode.getTargetCost());
        	monteCarloGraphNode.updateEffectiveAbilityToCompleteCount(this.overallCost, graphNode.getEffectiveTargetCost());
        } // next i    		
  	}
  	
  	
  	/**
  	 * For scheduled graphs which are owner partitioned we need to track completions per owner
  	 * @param monteCarloNodeTbl
  	 * @param ownerGraphNodeTbl
  	 */
  	public void __updateOwnerScheduledMetrics(JSMap<MonteCarloGraphNode> monteCarloNodeTbl, JSMap<GraphNode[]> ownerGraphNodeTbl) {
        // This local is separate from the field; getOverallCost is not updated in this branch.
        double overallCost = 0;
        for(String ownerId:ownerGraphNodeTbl.keys()) {
            // Restarts for each owner, so each owner's nodes are measured only against that
            // owner's own earlier work.
            double overallUserCost = 0;
           GraphNode[] ownerNodeLst = ownerGraphNodeTbl.get(ownerId);
  			for(int j = 0; j < ownerNodeLst.length; j++) {
  				GraphNode graphNode = ownerNodeLst[j];
                MonteCarloGraphNode monteCarloGraphNode = monteCarloNodeTbl.get(graphNode.getId());
        		this.__updateMetrics(graphNode, monteCarloGraphNode);
        		overallUserCost = overallUserCost + graphNode.getTotalCost();
                // Unlike the flattened branch, slack is added too. Totals 5 and 3 with slack 1 and
                // 0 give running values 6 and then 9.
                overallUserCost = overallUserCost + graphNode.getSlack();
                monteCarloGraphNode.updateAbleToCompleteCount(overallUserCost, graphNode.getTargetCost());
                monteCarloGraphNode.updateEffectiveAbilityToCompleteCount(overallUserCost, graphNode.getEffectiveTargetCost());
            } // next j
            overallCost = JSMath.max(overallCost, overallUserCost);
        } // next ownerId
  	}
  	
  	
  	/**
  	 * Do bookeeping for when graph is updated after an execution
  	 * @param graphNode
  	 * @param monteCarloGraphNode
  	 */
  	public void __updateMetrics(GraphNode graphNode, MonteCarloGraphNode monteCarloGraphNode) {
  		monteCarloGraphNode.updateCostFields(graphNode.getCost());
		monteCarloGraphNode.updateSlack(graphNode.getSlack());
        // Slack plus total cost, e.g. startCost 10, cost 4 and slack 2 give 16.
        monteCarloGraphNode.updateSlackPlusTotCost((graphNode.getTotalCost() + graphNode.getSlack()));  		
  	}
  
} // end of class
