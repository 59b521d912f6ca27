package com.ibm.team.enterprise.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An interface for an extension that processes the buildable files
 * and deleted outputs of a build.
 *
 */
public interface IProcessBuildableFilesAndOutputs {

	/**
	 * Process the buildable files and deleted outputs for the build request.
	 *
	 * @param buildableFiles The map of buildable file extensions to a map of buildable files to list of buildable sources
	 * @param deletedOutputFiles The mutable set of deleted output files to update
	 * @param deletedBuildableFiles The map of deleted source paths to deleted buildable files
	 * @param buildRequest The current build request
	 * @param buildDefinitionSettings Build definition's settings.
	 * @param sourceWorkspace The Source Workspace
	 * @param buildProperties The properties for the build
	 * @param log The log to write messages to
	 * @param additionalProperties the map for storing additional properties
	 * @param context The extension context providing access to some helpful services and utilities.
	 * @throws TeamRepositoryException
	 */
	public void processBuildableAndDeletedOutputs(Map<String, Map<String, List<BuildableFile>>> buildableFiles,
												  Set<IDeletedOutputFile> deletedOutputFiles,
												  Map<String, IDeletedBuildableFile> deletedBuildableFiles,
												  IBuildRequest buildRequest,
												  IBuildDefinition buildDefinitionSettings,
												  IWorkspace sourceWorkspace,
												  Map<String, String> buildProperties,
												  EnterpriseLog log,
												  Map<String, Object> additionalProperties,
												  IBuildableFilesAndOutputsExtensionContext context)
														  throws TeamRepositoryException;
	
	/**
	 * Adds a required service.
	 * @param theInterface The name of the required service interface.
	 */
	public void addRequiredService(String theInterface);

	/**
	 * Gets the required services.
	 * @return The names of the required service interfaces.
	 */
	public List<String> getRequiredServices();
}
