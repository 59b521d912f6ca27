package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * Compute the impact scores recursively for all nodes
 */
public abstract class ImpactFunc extends DojoObject {
  /**
   * Private constructor on an abstract class: no instances and no subclasses outside it, so it is
   * used only through its static methods.
   */
  private ImpactFunc() {}
  

  /**
   * Spread of the distribution (upper bound minus lower bound)
   * @param pd: triangular Probability Distribution
   * @return spread
   */
  public static double getVariance(ProbabilityDistribution pd) {
      // A range rather than a statistical variance: bounds 2 and 8 give 6.
      return pd.getUpperbound() - pd.getLowerbound();
  }
  
  
  /**
   * Some value related to the PD
   * @param pd: triangular Probability Distribution
   * @return value
   */
  public static double getValue(ProbabilityDistribution pd) {
  	  double value = getVariance(pd);
      return value;
  }
  
  /**
   * Compute impact score for the node via recursion
   * @param graphNode
   * @param graphNodeTbl: used to look up children
   * @return impact score
   */
  public static double computeImpact2(GraphNode graphNode, JSMap<GraphNode> graphNodeTbl) {
      // Each node with successors adds its own spread to the mean of its successors' impacts. With
      // spread 6 and child impacts 4 and 2, that is 6 + 3 = 9. Nodes that are not random variates
      // return 0 without visiting successors. There is no memo, so shared descendants are
      // recomputed on every path. The graph must be acyclic, and every successor id must be a key
      // in graphNodeTbl.
      double impactDbl;
      TriangularEstimate estimate = graphNode.getEstimate();
      if(!graphNode.isRandomVariate()) {
          impactDbl = 0;
      } else if (graphNode.getSuccessors().length == 0) { // leaf node
          impactDbl = 0;
      } else {
          impactDbl = ImpactFunc.getValue(estimate.getPd());
          String[] successors = graphNode.getSuccessors();
          for(int i=0; i < successors.length; i++) {
          	  GraphNode successor = graphNodeTbl.get(successors[i]);
              double successorImpact = computeImpact2(successor, graphNodeTbl);
              impactDbl = impactDbl + successorImpact /(successors.length - 0); // nr children
          } // next i
          
      }
      return impactDbl;
  }
  
} // end of class
