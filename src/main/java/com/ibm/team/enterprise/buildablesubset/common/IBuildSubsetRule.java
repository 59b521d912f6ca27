package com.ibm.team.enterprise.buildablesubset.common;

/**
 * Represents a Build Subset Rule.
 * A rule is a set of linked criteria
 *
 */
public interface IBuildSubsetRule {
	
	/**
	 * return true if all sub expressions are valid
	 */
	boolean isValid();
	
	/**
	 * Try to describe meaningful information about the rule.
	 * 
	 * @return a String representation of the rule
	 */
	String getCriteriaSummary();
	
}
