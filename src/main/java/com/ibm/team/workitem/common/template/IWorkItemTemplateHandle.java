package com.ibm.team.workitem.common.template;

import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * Names a work item template stored in a project area, with what describes it: its name,
 * description, owner, variables and parameters.
 */
public interface IWorkItemTemplateHandle {

	/**
	 * @return the identifier of the template, unique in its project area
	 */
	String getId();

	/**
	 * @return the name of the template
	 */
	String getName();

	/**
	 * @return the description of the template, or null
	 */
	String getDescription();

	/**
	 * @return the project area the template is stored in
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * @return the contributor who owns the template
	 */
	IContributorHandle getOwner();

	/**
	 * @return whether the template has variables
	 */
	boolean hasVariables();

	/**
	 * @return the variables of the template
	 */
	List<IAttributeVariable> getVariables();

	/**
	 * @return whether the template has parameters
	 */
	boolean hasTemplateParameters();

	/**
	 * @return the parameters of the template
	 */
	IWorkItemTemplateParameter[] getTemplateParameters();
}
