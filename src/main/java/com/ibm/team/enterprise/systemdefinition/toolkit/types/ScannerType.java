package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the name of a source code data scanner element nested in a language
 * definition task.
 * </p>
 */
public class ScannerType extends DataType {

	/**
	 * An attribute left out of the element stays null here.
	 */
	private String name;

	/**
	 * Get the name
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
