package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the attributes of a translator variable element: its name, type and value.
 * </p>
 */
public class VariableType extends DataType {

	/**
	 * An attribute left out of the element stays null here.
	 */
	private String name;
	private String type;
	private String value;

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

	/**
	 * Get the type
	 * 
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Set the type
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Get the value
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the value
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
