/*
 * Holds a three-point cost estimate and a TriangularDistribution built from the same bounds.
 * computeCost draws a random cost from that distribution, while scale and getPd expose it. The
 * constructor also marks the estimate as a random variate.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.util.JSMath;

public class TriangularEstimate extends Estimate {

	private double lowerBound;
	private double upperBound;
	private double middle;
	
	private TriangularDistribution pd = null;

	public TriangularEstimate(double lowerbound, double middle, double upperbound,
			ProbabilityDistributionType type) {
		super();
		this.lowerBound = lowerbound;
		this.middle = middle;
		this.upperBound = upperbound;

		this.setRandomVariate(true);
		
		// TRIANGULAR is the only distribution type, so pd is built both for null and for any
		// non-null type.
		if(type == null || type == TriangularDistribution.NAME)
			pd = new TriangularDistribution(this.lowerBound, middle, this.upperBound);
	}

	//samples a cost from the distribution
	@Override
	public void computeCost() {
		// JSMath.random() supplies the uniform value that randomCost maps through the inverse CDF,
		// so each call can store a different cost.
		this.setCost(pd.randomCost(JSMath.random()));
	}

	public double getLowerBound() {
		return lowerBound;
	}

	public double getMiddle() {
		return middle;
	}

	public double getUpperBound() {
		return upperBound;
	}
	
	/**
	 * Returns a new scaled distribution; this estimate's bounds and pd stay unchanged.
	 */
	public TriangularDistribution scale(double r){
		return pd.scale(r);
	}

	public TriangularDistribution getPd() {
		return pd;
	}
	
	@Override
	public String toString() {
		String buf = "lowerBound=";
		buf = buf + lowerBound;
		buf = buf + " middle=";
		buf = buf + middle;
		buf = buf + " upperBound=";
		buf = buf + upperBound;
		buf = buf + " type=";
		buf = buf + pd.getName().substring(0, 3);
		buf = buf + " isRandomVariate = ";
		buf = buf + isRandomVariate();
		return buf;
	}
	
	@Override
	public boolean equals(Object o){
		if(this == o)
			return true;
		if(o instanceof ProbabilityDistribution){
			if (this.getLowerBound() == pd.getLowerbound() &&
					this.getMiddle() == pd.getMiddle() &&
					this.getUpperBound() == pd.getUpperbound()){
				return true;
			}
			return false;
		}
		return false;
	}
	
}
