/*
 * Defines an extension that processes the outputs of packaging work items and keeps a list of the
 * services it needs. processWorkItemOutputs receives the release-to-outputs map, the matching
 * outputs, the work items, the target workspace and build details, and can reach services and the
 * public repository URL through the context.
 */
package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.packaging.common.util.Output;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IPackagingOutputsExtension {

	/**
	 * 
	 * @param releaseToOutputsMap
	 * @param matchingOutputs
	 * @param outputWorkItems
	 * @param targetWorkspace
	 * @param supportedBuildDefinition
	 * @param buildResultUUID
	 * @param isPersonalBuild
	 * @param log
	 * @param properties
	 * @param context
	 * @throws TeamRepositoryException
	 */
	void processWorkItemOutputs(Map<String, List<Output>> releaseToOutputsMap, Set<Output> matchingOutputs, List<IWorkItem> outputWorkItems, IWorkspace targetWorkspace, IBuildDefinition supportedBuildDefinition, String buildResultUUID,
			boolean isPersonalBuild, EnterpriseLog log, Map<String, Object> properties, IPackagingOutputsExtensionContext context) throws TeamRepositoryException;

	
	/**
	 * Required services are added one name at a time and read back together through
	 * getRequiredServices.
	 */
	void addRequiredService(String requiredService);
	
	List<String> getRequiredServices();
	
}
