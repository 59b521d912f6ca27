package com.ibm.team.build.common.builddefinition;

import com.ibm.team.build.common.model.IBuildProperty;

/**
 * A template from which build definitions are made: it names the configuration elements a new
 * definition of its kind is given, those that may be added to it later, and the generic properties
 * it starts with.
 */
public interface IBuildDefinitionTemplate {

	/**
	 * @return the id of the template
	 */
	public String getId();

	/**
	 * @return the name of the template, as shown to the user
	 */
	public String getName();

	/**
	 * @return the description of the template
	 */
	public String getDescription();

	/**
	 * @return the ids of the configuration elements that a definition made from the template has
	 */
	public String[] getConfigurationElementIds();

	/**
	 * @return the ids of the configuration elements that may be added to a definition made from the
	 *         template
	 */
	public String[] getAvailableConfigurationElementIds();

	/**
	 * @return the generic properties that a definition made from the template starts with
	 */
	public IBuildProperty[] getGenericProperties();
}
