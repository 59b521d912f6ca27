package com.ibm.team.workitem.common.template;

/**
 * A parameter of a work item template, with the value it takes when none is given.
 */
public interface IWorkItemTemplateParameter {

	/**
	 * @return the id of the parameter
	 */
	String getId();

	/**
	 * @return the name of the parameter shown to users
	 */
	String getName();

	/**
	 * @return the value the parameter takes when none is given
	 */
	String getDefaultValue();
}
