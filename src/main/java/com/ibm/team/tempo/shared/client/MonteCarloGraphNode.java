/*
 * Accumulates, for one graph node, the results of many simulation runs. Each run's cost feeds a
 * running total, a tally of how often each rounded cost occurred, an on-target count and, when
 * requested, a cost distribution. Separate calls add slack, slack plus total cost, completion
 * checks against target costs and critical-path hits. Averages and probabilities divide these
 * totals by n, the run count given at construction. The mode and the average completion time are
 * computed on first read and cached. resetCounters clears the counts, the mode tally, the
 * cumulative costs and both caches, but keeps the cost and slack totals.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanItem;

/**
 * Data structure for updating MonteCarlo iterations of ScheduledGraphNode
 * These encapsulate changes in cost for the same graphNode over many executions
 */
public class MonteCarloGraphNode extends DojoObject {

  /**
   * Maps each rounded cost, as a string key, to the number of runs that produced it, stored as a
   * double.
   */
  private JSMap<Double> modeTbl = new JSMap<Double>();
  /**
   * -1 marks the mode as not yet computed, so getModeCost computes it on first use.
   */
  private double modeCost = -1;
  private double totCost = 0;
  private double totSlack = 0;
  private double targetCost = 0;
  /**
   * Running sums over all recorded runs; each average divides one of them by n.
   */
  private double totSlackPlusTotCost = 0;
  /**
   * Counts of runs where the owner's cost accumulated so far stayed within the node's effective
   * target and plain target, respectively.
   */
  private int	 effectiveAbilityToCompleteCount = 0;
  private int	 ableToCompleteCount = 0;
  private int	 onCritPathCount = 0;
  private int	 onTargetCount = 0;
  private boolean isWithNodeDistributions;
  private CostDistribution costDistribution;
  private String id;
  private TriangularEstimate estimate;
  private int n;
  /**
   * Holds one entry per call to updateEffectiveAbilityToCompleteCount. avgCumulativeCost stays -1
   * until these entries are averaged.
   */
  private Double[] cumulativeCosts;
  private double avgCumulativeCost;
  
  private double computedProbabilityOfCompletionPercentage;
  private double computedAverageSlack;
  private double averageSlack;
  private double computedAverageTime;
  
  private IPlanItem parent;
  
  /**
   * Constructor
   * @param graphNode: scheduleGraphNode to initialize data fields
   * @param n: for scaling metrics to average values
   * @param isWithNodeDistributions: if flag is set --> create distribution profile for node
   */
  public MonteCarloGraphNode(GraphNode graphNode, int n, boolean isWithNodeDistributions) {
    this.isWithNodeDistributions = isWithNodeDistributions;
    // The distribution is always created, but updateCostFields feeds it only when
    // isWithNodeDistributions is set.
    this.costDistribution = new CostDistribution(n,null);
    this.cumulativeCosts = new Double[0];
    this.avgCumulativeCost = -1;
    this.n = n;
    this.parent = graphNode.getParent();
    this.ownerId = graphNode.getOwner();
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

  
  
  /**
   * Get the count of nodes on time (i.e., executed under their target)
   * @return
   */
  public int getOnTargetCount() {
    return onTargetCount;
  }
  
  
  
  /**
   * Get the count of nodes which executed before the constraint
   * @return
   */
  public int getAbleToCompleteCount() {
  	return ableToCompleteCount;
  }
  
  public int getOnCritPathCount() {
    return onCritPathCount;
  }
  
  
  public double getModeCost() {
    if(modeCost < 0) this.computeMode(); // has not been calculated yet
    return modeCost;
  }
  
  public double getAvgCost() {
    // Divides by n, not by the number of updates. For example, totCost 30 with n 10 gives 3; if
    // fewer than n runs were recorded, the result is scaled down accordingly.
    return this.totCost / n;
  }
  

  
  public double getAvgSlack() {
    return this.totSlack/n;
  }
  public double getAvgSlackPlusTotCost() {
    return this.totSlackPlusTotCost / n;
  }
  public void updateSlack(double slack) {
  	totSlack = totSlack + slack;
  }
  
  public void updateSlackPlusTotCost(double slackPlusTotCost) {
  	totSlackPlusTotCost = totSlackPlusTotCost + slackPlusTotCost;
  }
  
  public double getProbabilityOfOnTime() {
    // Subtracting 0.0 forces floating-point division, so 7 on-target runs with n 10 give 0.7
    // rather than 0.
    return (this.getOnTargetCount() - 0.0) / (n - 0.0);
  }
  
  
  

  public double getProbabilityToComplete() {
    return (this.getAbleToCompleteCount() - 0.0)/ (n - 0.0);
  }
  
  public double getEffectiveProbabilityToComplete() {
    return (this.effectiveAbilityToCompleteCount - 0.0)/ (n - 0.0);
  }

  public double getTargetCost() {
	  return targetCost;
  }
  
  
  
  public double sortNumber(double left, double right) {
	return left - right;
  }
  
  public double getAvgCumulativeCost() {
	// A negative value means not yet computed. The recorded cumulative costs are summed and
	// divided by their count; for example, 4, 6 and 8 give 6. The result is then kept until
	// resetCounters sets the cache back to -1.
	if(this.avgCumulativeCost  < 0) {
		double avg = 0;
		for(int i=0; i < this.cumulativeCosts.length; i++) {
			avg = avg + this.cumulativeCosts[i];
		}
		this.avgCumulativeCost = avg/this.cumulativeCosts.length;
	}
	return this.avgCumulativeCost;
  }
  
  public String showResults() {
    double L = this.estimate.getLowerBound();
    double N = this.estimate.getMiddle();
    double H = this.estimate.getUpperBound();
    String buf = "";
    buf = buf + " NodeId="+this.getId();
    buf = buf + " L/N/H=" + L + "/" + N + "/" +H + " target=" + this.targetCost;
    buf =  buf + " mode=" + this.getModeCost();
    buf =  buf + " critPathCt=" + this.getOnCritPathCount();
    buf =  buf + " targetCt=" + this.getOnTargetCount();
    buf =  buf + " avgSlack=" + this.getAvgSlack();
    buf =  buf + " avg completion time=" + this.getAvgCumulativeCost();
    buf =  buf + " probToComplete=" + this.getProbabilityToComplete();
    buf =  buf + " effProbToComplete=" + this.getEffectiveProbabilityToComplete();
    return buf;
  }
  
  
  public void updateAbleToCompleteCount(double overallCost, double overallTargetCost) {
    // Counts a completion when the accumulated cost is at or under the target. For example, 12
    // against target 12 counts, and 12.5 does not.
    if(overallCost <= overallTargetCost) this.ableToCompleteCount++;
  }

  
  public void updateEffectiveAbilityToCompleteCount(Double cumulativeCost, double effectiveTargetCost) {
    if(cumulativeCost <= effectiveTargetCost) this.effectiveAbilityToCompleteCount++;
    // Besides the completion check, every call records the cumulative cost used by
    // getAvgCumulativeCost.
    JSArrays.push(this.cumulativeCosts, cumulativeCost);
   }
   
   
   public void updateCostFields(double cost) {
  	// The mode tally, on-target count and total are updated on every run; the distribution is
  	// updated only when requested.
  	if(this.isWithNodeDistributions) this.costDistribution.update(cost);
  	updateModeTbl(cost);
  	// A cost exactly equal to the target counts as on target.
  	if(cost <= targetCost) this.onTargetCount++;
  	this.totCost = this.totCost + cost;
  }

  /**
   * Increment critical path counter
   */
 
  public void incrementOnCritPathCount() {
    this.onCritPathCount++;
  }
  
  /**
   * Reset all the counters
   */
  
  public void resetCounters() {
    // The cost, slack and slack-plus-cost totals are not cleared here, so averages read after a
    // reset still include earlier runs.
    this.effectiveAbilityToCompleteCount = 0;
    this.ableToCompleteCount = 0;
    this.onCritPathCount = 0;
    this.onTargetCount = 0;
    this.modeTbl = new JSMap<Double>();
    this.modeCost = -1;
    this.cumulativeCosts = new Double[0];
    this.avgCumulativeCost = -1;
  }
  

  
  public void updateModeTbl(double cost) {
    // Costs are grouped by rounding, so 4.6 and 5.4 both count under key 5. The count is stored
    // back as a double because the map holds doubles.
    String costStr = JSMath.round(cost)+"";
    if(modeTbl.get(costStr)!= null) {
      int ct = JSMath.round(modeTbl.get(costStr));
      modeTbl.put(costStr, (double)(ct + 1));
    } else {
      modeTbl.put(costStr, 1d);
    }
  }
  
  
  /**
   * Compute the mode and set it in the instance
   */
  public void computeMode() {
    int prevCount = 0;
    for(String key:modeTbl.keys()) {
      double count = modeTbl.get(key);
      if(count > prevCount) {
          // keys are the rounded costs as strings
          double d = Double.parseDouble(key);
          modeCost = d;
      }
      prevCount = (int)count;
    }
  }
  

  public String showDistribution() {
    String buf = "";
    CostDistributionRpt rpt = new CostDistributionRpt(costDistribution);
    rpt.run();
    return buf;
  }
  

    /**
     * @param computedProbabilityOfCompletionPercentage the computedProbabilityOfCompletionPercentage to set
     */
    public void setComputedProbabilityOfCompletionPercentage(double computedProbabilityOfCompletionPercentage) {
        this.computedProbabilityOfCompletionPercentage = computedProbabilityOfCompletionPercentage;
    }
    /**
     * @return the computedProbabilityOfCompletionPercentage
     */
    public double getComputedProbabilityOfCompletionPercentage() {
        return computedProbabilityOfCompletionPercentage;
    }
    /**
     * @param computedAverageSlack the computedAverageSlack to set
     */
    public void setComputedAverageSlack(double computedAverageSlack) {
        this.computedAverageSlack = computedAverageSlack;
    }
    /**
     * @return the computedAverageSlack
     */
    public double getComputedAverageSlack() {
        return computedAverageSlack;
    }
    /**
     * @param computedAverageTime the computedAverageTime to set
     */
    public void setComputedAverageTime(double computedAverageTime) {
        this.computedAverageTime = computedAverageTime;
    }
    /**
     * @return the computedAverageTime
     */
    public double getComputedAverageTime() {
        return computedAverageTime;
    }

	private String ownerId;
    
} // end of class
