/*
 * Carries the outcome of an optimization run: the cost distribution and lookup count fixed at
 * construction, plus a probability to complete and a table of Monte Carlo nodes keyed by id that
 * callers set afterwards. toString renders the distribution through CostDistributionRpt and
 * appends the lookup count and probability, while showMonteCarloNodes lists each node's own
 * results.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class OptimizationResults extends DojoObject {
    private JSMap<MonteCarloGraphNode> monteCarloNodeTbl = null;
    private double probabilityToComplete = 0;
    private CostDistribution costDistribution;
    private int lookupCount;

    public OptimizationResults(CostDistribution costDistribution, int lookupCount) {
        this.costDistribution = costDistribution;
        this.lookupCount = lookupCount;
    }

    public JSMap<MonteCarloGraphNode> getMonteCarloNodeTbl() {
        return monteCarloNodeTbl;
    }

    public void setMonteCarloNodeTbl(JSMap<MonteCarloGraphNode> monteCarloNodeTbl) {
        this.monteCarloNodeTbl = monteCarloNodeTbl;
    }

    public CostDistribution getCostDistribution() {
        return costDistribution;
    }

    public int getLookupCount() {
        return lookupCount;
    }

    public double getProbabilityToComplete() {
        return probabilityToComplete;
    }

    public void setProbabilityToComplete(double probabilityToComplete) {
        this.probabilityToComplete = probabilityToComplete;
    }

    /**
     * Looks the node up by its id, so the argument only supplies the key; the table starts null
     * and must be set before this is called.
     */
    public MonteCarloGraphNode getNodeResults(MonteCarloGraphNode graphNode) {
        MonteCarloGraphNode node = getMonteCarloNodeTbl().get(graphNode.getId());
        return node;
    }

    public String showMonteCarloNodes() {
        String str = "";
        String msg = "";
        JSMap<MonteCarloGraphNode> monteCarloNodeTbl = getMonteCarloNodeTbl();
        // msg is still empty here, so the output begins with a blank line, followed by one line
        // per node.
        str += msg + '\n';
        String[] keys = monteCarloNodeTbl.keys();
        for (String id : keys) {
            MonteCarloGraphNode node = monteCarloNodeTbl.get(id);
            msg = node.showResults();
            str += msg + '\n';
        }
        return str;
    }

    public String toString() {
        String buf = "";
        CostDistributionRpt rpt = new CostDistributionRpt(costDistribution);
        rpt.run();
        buf += rpt.getRptText();
        buf += "\n\n lookups=" + getLookupCount();
        buf += " probToComplete=" + getProbabilityToComplete();
        return buf;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof OptimizationResults))
            return false;
        OptimizationResults o = (OptimizationResults) other;
        // Equality needs the same cost distribution instance, compared by reference, and an equal
        // lookup count; the probability and node table are ignored.
        if (this.getCostDistribution() == o.getCostDistribution() && this.getLookupCount() == o.getLookupCount()) {
            return true;
        }
        return false;
    }
}
