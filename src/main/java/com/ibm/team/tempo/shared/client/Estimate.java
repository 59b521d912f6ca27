/*
 * Holds a cost value and an optional flag saying whether it is a random variate; computeCost does
 * nothing here, so the cost is whatever setCost last stored, starting at 0.0.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;

public class Estimate extends DojoObject {
	private Double cost = 0.0;
	// true if the estimate is a random variate drawn from a distribution, or null
	private Boolean randomVariate = null;
	public Double getCost()
	{
		return this.cost;
	}
	public void computeCost()
	{}
	public void setCost( Double cost )
	{
		this.cost = cost;
	}
	public void setRandomVariate( Boolean randomVariate )
	{
		this.randomVariate = randomVariate;
	}
	public Boolean isRandomVariate()
	{
		return this.randomVariate;
	}
	@Override
	public String toString()
	{
		// Rounds to the nearest whole number, e.g. a cost of 12.6 prints as "cost=13".
		return "cost="+JSMath.round( this.getCost() );
	}
	@Override
	public boolean equals(Object o) 
	{
		if (this == o) {
			return true;
		}
		// Any object that is not an Estimate, including null, is never equal.
		if (! (o instanceof Estimate)) {
			return false;
		}
		Estimate other = (Estimate) o;
		if (this.getCost() == other.getCost()) {
			return true;
		}
		return false;
	}
	
	public Object __sentinel = null;

}//Estimate
