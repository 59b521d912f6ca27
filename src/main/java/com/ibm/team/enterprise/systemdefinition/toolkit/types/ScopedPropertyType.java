package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the attributes of a scoped property element: the property name, its value
 * and the condition under which it applies.
 * </p>
 */
public class ScopedPropertyType extends DataType {

	/**
	 * An attribute left out of the element stays null here.
	 */
	private String name;
	private String value;
	private String condition;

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

	/**
	 * Get the condition
	 * 
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * Set the condition
	 * 
	 * @param condition
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}
}
