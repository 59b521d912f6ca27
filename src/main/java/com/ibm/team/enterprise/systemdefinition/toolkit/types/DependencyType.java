package com.ibm.team.enterprise.systemdefinition.toolkit.types;

import org.apache.tools.ant.types.DataType;

/**
 * <p>
 * Purpose:
 * Ant DataType holding the attributes of a dependency type element nested in a language definition
 * task: the dependency type name and the comma-separated names of the translators it applies to.
 * </p>
 */
public class DependencyType extends DataType {

	/**
	 * An attribute left out of the element stays null here. A null translators attribute and an
	 * empty one mean different things to the language definition task.
	 */
	private String name;
	private String translators;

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
	 * Get the translators
	 * 
	 * @return the translators
	 */
	public String getTranslators() {
		return translators;
	}

	/**
	 * Set the translators
	 * 
	 * @param translators
	 */
	public void setTranslators(String translators) {
		this.translators = translators;
	}
}
