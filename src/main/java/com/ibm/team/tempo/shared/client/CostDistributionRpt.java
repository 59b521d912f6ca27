/*
 * Prints each bin's count as a star chart, scaled by the largest bin count, followed by summary
 * statistics.
 */
package com.ibm.team.tempo.shared.client;

public class CostDistributionRpt extends ACostDistributionRpt {
	//methods
	public CostDistributionRpt(CostDistribution dist) //public
	{
		super(dist);
	}//CostDistributionRpt
	public void run() //public
	{
		String title = "Cost Distribution Report";
		addHeader(title,"  Count",dist.getMaxCount());
		for (int i = 0; i < dist.getNrOfBins(); i++) {
			String midpoint = dist.getMidpointStr(i);
			// Counts are printed with no fractional digits.
			addDetail(midpoint,dist.getCountOfBin(i), 0);
		}
		addUnivariateStats();
	}//run 
}//CostDistributionRpt
