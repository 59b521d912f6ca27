package com.ibm.team.enterprise.automation.common.summary;

/**
 * A node representing an output that was included in the build.
 */
public interface IOutputNode extends INode {

	/**
	 * Returns true if the output is a deletion.
	 * 
	 * @return true if the output is a deletion.
	 */
	public boolean isDeletion();
	

	/**
	 * Returns the deploy type of the output.
	 * 
	 * @return the deploy type of the output.
	 */
	public String deployType();

	/**
	 * Returns true if the output is an exact match.
	 * 
	 * @return true if the output is an exact match.
	 */
	public boolean isExactMatch();

}
