package com.ibm.team.enterprise.langdef.common;

import com.ibm.team.enterprise.langdef.common.model.ICommand;
import com.ibm.team.enterprise.langdef.common.model.ILanguageDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

/**
 * Stores and looks up language definitions and commands by project area. IllegalArgumentException
 * is unchecked, so listing it here does not force callers to catch it. TeamRepositoryException is
 * checked and must be handled or declared.
 */
public interface ILanguageDefinitionService {

	/**
	 * saves the given LanguageDefinition
	 * 
	 * @param projectAreaHandle
	 *            The ProjectArea in which the LanguageDefinition should be
	 *            saved
	 * @param user
	 *            the user performing the given action
	 * @param total
	 *            the LanguageDefinition to save
	 * @return the response of the save operation
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	IItemsResponse save(IProjectAreaHandle projectAreaHandle, String user,
			ILanguageDefinition total) throws TeamRepositoryException,
			IllegalArgumentException;

	/**
	 * deletes the given LanguageDefinition
	 * 
	 * @param total
	 *            the LanguageDefinition to delete
	 * @return a OperationReport about the deleting process
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	IOperationReport delete(ILanguageDefinition total) throws TeamRepositoryException,
	IllegalArgumentException ;

	/**
	 * validates the given LanguageDefinition
	 * @param total
	 *            the ILanguageDefinition to validate
	 * 
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	void validate(ILanguageDefinition total)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * returns all LanguageDefinitions for the projectareaHandle
	 * 
	 * @param projectAreaHandle
	 *            the projectArea where the LanguageDefinitions are
	 * @return all LanguageDefinitions for the ProjectArea
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	ILanguageDefinition[] getLanguageDefinitions(
			IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * returns the LanguageDefinition with the given name
	 * @param projectAreaHandle
	 *            the project area where the LanguageDefinition is
	 * @param name
	 *            the name of the LanguageDefinition
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	ILanguageDefinition getLanguageDefinition(
			IProjectAreaHandle projectAreaHandle, String name)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * returns the LanguageDefinition revision for the given uuid and name
	 * 
	 * @param projectAreaHandle
	 * @param uuid
	 * @param name
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	ILanguageDefinition getLanguageDefinitionWithRevision(
			IProjectAreaHandle projectAreaHandle, String uuid, String name)
					throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * returns the command with the given name
	 * 
	 * @param project
	 * @param name
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	ICommand getCommand(IProjectAreaHandle project,	 
			String name) throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Command counterpart of getLanguageDefinitionWithRevision. It selects a revision by uuid as
	 * well as name, where getCommand uses the name alone.
	 */
	ICommand getCommandWithRevision(IProjectAreaHandle project, 
						String uuid,  String name) throws TeamRepositoryException, 
							IllegalArgumentException;

	/**
	 * get all commands for the given projectarea
	 * 
	 * @param project
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	ICommand[] getCommands(IProjectAreaHandle project)
			throws TeamRepositoryException, IllegalArgumentException;

	/**
	 * Looks up by scanner ID only, with no project area, so unlike the other lookups it is not
	 * scoped to a project.
	 */
	IScannerContainer getScannerContainer(String scannerID)
			throws TeamRepositoryException;

	/**
	 * Takes no project area, so the result cannot vary by project. Keys are Strings and values are
	 * scanner containers.
	 */
	Map<String, IScannerContainer> createFileExtensionMap()
			throws TeamRepositoryException;

}
