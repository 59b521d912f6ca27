package com.ibm.team.workitem.client;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.IWorkItemTemplate;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;

/**
 * Client library (obtained through ITeamRepository.getClientLibrary) that creates, stores, imports
 * and instantiates work item templates.
 */
public interface IWorkItemTemplateClient {

	/**
	 * @return a new template identifier, not yet used in the project area
	 */
	String createTemplateIdentifier(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Stores a template of the work items under the handle's identifier, name and description.
	 */
	void createTemplate(IWorkItemTemplateHandle template, List<IWorkItem> workItems, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Stores a template; with overwrite, a stored template of the same identifier is replaced, otherwise
	 * a TemplateStorageException tells of it.
	 */
	void importTemplate(IWorkItemTemplate template, boolean overwrite, IProgressMonitor monitor) throws TeamRepositoryException;

	void removeTemplate(IWorkItemTemplateHandle template, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the template with its content
	 */
	IWorkItemTemplate fetchTemplate(IWorkItemTemplateHandle template, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the templates stored in the project area
	 */
	List<IWorkItemTemplateHandle> getTemplateHandles(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the template of the identifier in the project area, or null
	 */
	IWorkItemTemplateHandle getTemplate(String templateId, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the identifiers of the templates stored in the project area
	 */
	String[] getAvailableTemplates(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Creates the work items of the template, with the variables set to the given values.
	 * 
	 * @return the ids of the work items created
	 */
	int[] instantiateTemplate(IWorkItemTemplateHandle template, Map<IAttributeVariable, Object> variableValues, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Creates the work items of the template, with the variables and parameters (by id) set to the
	 * given values.
	 * 
	 * @return the ids of the work items created
	 */
	int[] instantiateTemplate(IWorkItemTemplateHandle template, Map<IAttributeVariable, Object> variableValues, Map<String, String> parameterValues, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Creates the work items of the template of the identifier in the project area, with the variables
	 * set to the given values.
	 * 
	 * @return the ids of the work items created
	 */
	int[] instantiateTemplate(String templateId, Map<IAttributeVariable, Object> variableValues, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
