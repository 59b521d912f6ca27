package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the match attribute of a resource name rule element: the regular expression the
 * names of the definitions to delete are matched against.
 * </p>
 */
public class ResourceNameRule extends DataType {

	/**
	 * An attribute left out of the element stays null here.
	 */
	private String match;

	/**
	 * Get the match
	 * 
	 * @return the match
	 */
	public String getMatch() {
		return match;
	}

	/**
	 * Set the match
	 * 
	 * @param match
	 */
	public void setMatch(String match) {
		this.match = match;
	}
}
