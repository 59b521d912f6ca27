/*
 * Publishes the outcome of a deployment as build result contributions. When the definition version
 * check passes and deltaDeployed.xml exists in the local package directory, execute builds one
 * summary contribution from Ant project properties and the build agent hostname. recordContainers
 * then adds one contribution per sequential container, or one per resource of any other container,
 * for the created, updated and deleted containers in that order, prefixing directory container
 * names with the root from resolveRuntimeRoot. All contributions go to the build result in one
 * call, after which the collected work item UUIDs are passed to WorkItemAutomationPublisherTask.
 * localPackageDir must be set through setLocalPackageDir before execute runs.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.automation.taskdefs.AbstractAutomationPublisherTask;
import com.ibm.team.enterprise.automation.taskdefs.WorkItemAutomationPublisherTask;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Ant task whose single attribute, localPackageDir, is set by Ant through setLocalPackageDir.
 */
public class RecordDeployedObjectsTask extends AbstractAutomationPublisherTask {

	protected String localPackageDir;
	/**
	 * Configuration element of the build engine that holds the hostname property read in execute.
	 */
	protected final String BRINONIX_BUILD_AGENT_ELEMENT = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$
	protected final String BRINONIX_BUILD_AGENT_HOSTNAME = "com.ibm.rational.brinonix.buildagent.hostname"; //$NON-NLS-1$

	public void execute() throws BuildException {
		Project proj = getProject();
		proj.log(Messages.RecordDeployedObjectsTask_RECORD_DEPLOYED_OBJECTS_LOG_MSG);
		// When the version check fails, the task only logs the message above and records nothing.
		if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {
			try {
				// open the delta deployed manifest file in the local package directory
				File deltaDeployedManifestFile = new File(localPackageDir + File.separator + "deltaDeployed.xml"); //$NON-NLS-1$
				
				// A missing delta manifest is not an error: the task returns without adding any
				// contribution or handing work items on.
				if (deltaDeployedManifestFile.exists()) {
					Manifest deltaDeployedManifest = ManifestReader.getInstance().getManifest(deltaDeployedManifestFile);
					
					// Filled by recordContainers with the work item UUIDs of non-sequential
					// resources; the set keeps each UUID once, so a work item touched by many
					// resources is passed on once.
					HashSet<String> workItemUUIDs = new HashSet<String>();
					List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>();
					IBuildResultContribution summaryContribution = BuildItemFactory.createBuildResultContribution();

					IBuildEngine buildEngine = getBuildEngine();
					// The hostname read from the build engine configuration is stored as the
					// summary's host name property.
					String hostname = buildEngine.getConfigurationElement(BRINONIX_BUILD_AGENT_ELEMENT)
							.getConfigurationProperty(BRINONIX_BUILD_AGENT_HOSTNAME).getValue();
					// Store the filesystem for the contribution label
					summaryContribution.setLabel(proj.getProperty("team.deploy.common.filesystem"));
					// Set the extended contribution type
					summaryContribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYMENT_OVERVIEW_EXTENDED_CONTRIBUTION_ID);
					// Store extended properties
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME, proj.getProperty("team.deploy.common.applicationName"));
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION, proj.getProperty("team.deploy.common.version"));
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION, proj.getProperty("team.deploy.common.applicationDescription"));
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME, hostname);
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR, localPackageDir);
					// Boolean.parseBoolean is true only for "true" in any case, so "TRUE" picks
					// newDeployTimeStamp while an unset value or "yes" picks
					// newUpdateDeployTimeStamp.
					if (Boolean.parseBoolean(proj.getProperty("team.deploy.common.isCompletePackage"))) { //$NON-NLS-1$
						summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP,
							proj.getProperty("team.deploy.common.newDeployTimeStamp")); //$NON-NLS-1$
					} else { // Update package
						summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP,
							proj.getProperty("team.deploy.common.newUpdateDeployTimeStamp")); //$NON-NLS-1$
					}
					// Add in the summary work item id and UUID
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM,
					proj.getProperty("team.enterprise.deployment.summaryWorkItemId"));
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID,
					proj.getProperty("team.enterprise.deployment.summaryWorkItemUUID"));
					// The summary is added first, so it leads the per-object contributions in the
					// single batch sent below.
					contributions.add(summaryContribution);
					
					// Resolved once and shared by all three recordContainers calls.
					String runtimeRoot = resolveRuntimeRoot();
					// The string passed is stored as each contribution's change type; only
					// "Deleted" lets a missing flag turn it into "Missing".
					recordContainers(deltaDeployedManifest.getCreatedContainers(), contributions, workItemUUIDs, runtimeRoot, "Created"); //$NON-NLS-1$
					recordContainers(deltaDeployedManifest.getUpdatedContainers(), contributions, workItemUUIDs, runtimeRoot, "Updated"); //$NON-NLS-1$
					recordContainers(deltaDeployedManifest.getDeletedContainers(), contributions, workItemUUIDs, runtimeRoot, "Deleted"); //$NON-NLS-1$
					
					IBuildResult buildResult = getBuildResult();
					ITeamRepository teamRepository = getTeamRepository();
					IProgressMonitor progressMonitor = getProgressMonitor();
					// All contributions are stored in one call, and the array keeps the order in
					// which they were built above.
					ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContributions(buildResult, contributions.toArray(new IBuildResultContribution[contributions.size()]), progressMonitor);
					
					// Now deal with the workitem handling using the WorkItemAutomationPublisherTask
					WorkItemAutomationPublisherTask workItemAutomationPublisherTask = new WorkItemAutomationPublisherTask(workItemUUIDs.toArray(), true, buildResult, teamRepository);
					workItemAutomationPublisherTask.execute();
				}
			} catch (Exception e) {
				// Any failure in the block, from manifest reading to repository calls, surfaces as
				// a BuildException carrying the cause's message.
				throw new BuildException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns the prefix for directory container names. For filesystem "luw" it is the build root
	 * of team.deploy.luw.runtimeRoot.dir plus a separator. Otherwise it is the build root of the
	 * HFS runtime root property with a trailing separator added if absent, so /u/run becomes
	 * /u/run/, or "" when that root is null or empty.
	 */
	protected String resolveRuntimeRoot() throws IOException {
		String runtimeRoot = ""; //$NON-NLS-1$
		if (getProject().getProperty("team.deploy.common.filesystem").equals("luw")) { //$NON-NLS-1$ //$NON-NLS-2$
			runtimeRoot = getBuildRoot(getProject().getProperty("team.deploy.luw.runtimeRoot.dir")) + File.separator; //$NON-NLS-1$
		} else {
			String propertyName = "team.enterprise.deployment.hfs.runtimeRoot.dir"; //$NON-NLS-1$
			// Personal builds read their own runtime root property instead of the shared one.
			if (Boolean.parseBoolean(getProject().getProperty("personalBuild"))){
				propertyName = "team.enterprise.deployment.hfs.runtimeRoot.personal.dir"; //$NON-NLS-1$
			}
			String hfsOutputs = getBuildRoot(getProject().getProperty(propertyName));
			// Without a runtime root, use blank for mapping the paths to the HFS
			if ((hfsOutputs != null) && !hfsOutputs.isEmpty()) {
				runtimeRoot = hfsOutputs;
				if (!runtimeRoot.endsWith(File.separator)) {
					runtimeRoot += File.separator;
				}
			}
		}
		return runtimeRoot;
	}

	/**
	 * Appends contributions to the caller's list and, when workItemUUIDs is not null, adds each
	 * non-null resource work item UUID to it. changeType is stored as given unless it is "Deleted"
	 * and the container or resource is flagged missing.
	 */
	protected void recordContainers(List<Container> containers, List<IBuildResultContribution> contributions, HashSet<String> workItemUUIDs, String runtimeRoot, String changeType) {

		final boolean isDeleted = "Deleted".equals(changeType); //$NON-NLS-1$
		for (Container container : containers) {
			// Sequential containers are recorded as a single contribution without resources
			if ("sequential".equals(container.getType())) { //$NON-NLS-1$
				IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
				contribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID);
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER, container.getName());
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM, container.getWorkItemId());
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID, container.getWorkitemUUID());
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE, container.getType());

				// The missing flag is read only for deleted entries; on a created or updated entry
				// it is ignored.
				final boolean isMissing = isDeleted && Boolean.parseBoolean(container.getMissing());
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, isMissing ? "Missing" : changeType); //$NON-NLS-1$
				contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE, container.getType());
				contributions.add(contribution);
			} else {

				// Only containers of type "directory", in any case, get the runtime root prefix;
				// other container names are stored unchanged.
				final boolean isHFS = "directory".equalsIgnoreCase(container.getType());
				Iterator<Resource> resourceIterator = container.getResourcesIterator();
				while (resourceIterator.hasNext()) {
					IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
					contribution.setExtendedContributionTypeId(AutomationResultContribution.DEPLOYED_OBJECT_EXTENDED_CONTRIBUTION_ID);
					Resource resource = resourceIterator.next();

					String containerName = container.getName();
					if (isHFS) {
						// The container "." stands for the runtime root itself: with root /u/run/,
						// "." gives /u/run/ and "bin" gives /u/run/bin.
						if (".".equals(containerName)) {
							containerName = runtimeRoot;
						} else {
							containerName = runtimeRoot + containerName;
						}
						// One trailing separator is dropped, so "." with root /u/run/ is stored as
						// /u/run; with an empty root, "." becomes "" and stays so.
						if (containerName.endsWith(File.separator)) {
							containerName = containerName.substring(0, containerName.length() - 1);
						}
					}
					contribution.setLabel(resource.getName());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER, containerName);
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED, resource.getLastModifiedTimestamp());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM, resource.getWorkItemId());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID, resource.getWorkitemUUID());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE, resource.getIbmiType());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE, resource.getIbmiAttrribute());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE, resource.getType());

					final boolean isMissing = isDeleted && Boolean.parseBoolean(resource.getMissing());
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, isMissing ? "Missing" : changeType); //$NON-NLS-1$
					contribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE, container.getType());

					// A null set lets callers record contributions without collecting work items,
					// and null UUIDs are never added.
					if (workItemUUIDs != null) {
						if (resource.getWorkitemUUID() != null) {
							workItemUUIDs.add(resource.getWorkitemUUID());
						}
					}
					contributions.add(contribution);
				}
			}
		}
		
	}

	public void setLocalPackageDir(String localPackageDir) {
		this.localPackageDir = localPackageDir;
	}

}
