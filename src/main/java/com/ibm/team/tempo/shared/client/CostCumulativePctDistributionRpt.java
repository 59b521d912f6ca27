/*
 * Prints the running total of bin percentages as a star chart, followed by summary statistics.
 */
package com.ibm.team.tempo.shared.client;

public class CostCumulativePctDistributionRpt extends ACostDistributionRpt {
	//methods
	public CostCumulativePctDistributionRpt(CostDistribution dist) //public
	{
		super(dist);
	}
	public void run() //public
	{
		String  title = "Cost Cumulative Probability Distribution Report";
		// A fixed maximum of 100 gives a scale of 2, so a full 100 percent draws 50 stars.
		addHeader(title,"Cumulative Pct",100);
		double cumulativePct = 0;
		for (int i = 0; i < dist.getNrOfBins(); i++) {
			String midpoint = dist.getMidpointStr(i);
			cumulativePct += dist.getBinPercent(i);
			// Shown with one fractional digit.
			addDetail(midpoint,cumulativePct,1);
		}
		addUnivariateStats();
	}//run
}//CostCumulativePctDistributionRpt
