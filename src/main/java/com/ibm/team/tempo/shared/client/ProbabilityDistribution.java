package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Class to encapsulate information about probabilities that events occur for individual events
 */
public abstract class ProbabilityDistribution extends DojoObject {

	/*
	 * Name of the random distribution.
	 */
	private String name = "Probability Distribution";

	/*
	 * Lower bound of the probability distribution range. Sometimes it is zero.
	 */
	private double lowerbound = 0.0;
	
	/*
	 * Middle value of the probability distribution range, where it forms a triangular shape.
	 */
	private double middle = 0.0;
	
	/*
	 * Upper bound of the probability, where probability is zero once
	 * the random distributed cost exceeds the upper bound.
	 */
	private double upperbound = 0.0;
	
	public String getName() {
		return name;
	}

	public double getLowerbound() {
		return lowerbound;
	}

	public double getMiddle() {
		return middle;
	}

	public double getUpperbound() {
		return upperbound;
	}

	/**
	 * Subclasses turn a random input into a cost drawn from this distribution.
	 */
	public abstract double randomCost(double random);
	public abstract ProbabilityDistribution scale(double factor);
	
	public String toString() {
		String buf = "";
		buf += getName();
		buf += getLowerbound();
		buf += "    ";
		buf += getMiddle();
		buf += "    ";
		buf += getUpperbound();
		
		return buf;
	}

	/**
	 * Equality compares only the three bounds. The name and the concrete subclass are ignored, so
	 * different distribution types with equal bounds are equal.
	 */
	public boolean equals(Object other) {
		if ( this == other ) return true;
		if ( !(other instanceof ProbabilityDistribution) ) return false;
		ProbabilityDistribution o = (ProbabilityDistribution)other;
		
		if ((lowerbound == o.getLowerbound())
			&& (middle == o.getMiddle())
			&& (upperbound == o.getUpperbound())) {
			return true;
		}

		return false;
	}
}
