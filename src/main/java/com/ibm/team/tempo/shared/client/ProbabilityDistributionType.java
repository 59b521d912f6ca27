/*
 * Lists the kinds of probability distribution, each with a display name; TRIANGULAR is the only
 * constant.
 */
package com.ibm.team.tempo.shared.client;

public enum ProbabilityDistributionType {

	TRIANGULAR("Triangular Distribution");
	
	private String name;

	private ProbabilityDistributionType(
		String name)
	{
		this.name = name;
	}
}
