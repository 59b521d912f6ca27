package com.ibm.team.enterprise.packaging.taskdefs;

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
import com.ibm.team.enterprise.packaging.toolkit.util.CheckPackagingVersions;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Ant task for packaging command that indicates a package build result
 * contribution.
 * This ant task is only called at the end of packaging so that it has
 * access to all the created filesystem objects at once.
 * 
 */

public class RecordPackagedObjectsTask extends
		AbstractAutomationPublisherTask {

	final String BRINONIX_BUILD_AGENT_ELEMENT = "com.ibm.rational.brinonix.buildagent";
	final String BRINONIX_BUILD_AGENT_HOSTNAME = "com.ibm.rational.brinonix.buildagent.hostname";

	/** Path to package directory */
	private String packageDir;


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		Project proj = getProject();
		// Recording runs only for package definitions newer than version 3.0; older definitions
		// return here without writing any contribution.
		boolean isVersion30 = CheckPackagingVersions.isDefinitionVersionGreaterThan30(proj);
		// run contribution technique only for version 3.0+
		if (!isVersion30) {
			return;
		}

		// Any failure below, including a missing property or configuration element, is rethrown as
		// a BuildException that keeps the original cause.
		try {
			// determine which manifest file to load
			String isUcd = proj.getProperty("isUcdPackage");
			String packageManifestFilename = packageDir + File.separator + "packageManifest.xml";
			// Only the exact value "true" selects the UCD manifest; any other value, or no
			// property, keeps packageManifest.xml.
			if (isUcd != null && isUcd.equals("true"))	{
				packageManifestFilename = packageDir + File.separator + "UCDpackageManifest.xml";
			}
			File packageManifestFile = new File(packageManifestFilename);
			
			// When the chosen manifest file does not exist, the task ends without error and
			// records nothing.
			if (packageManifestFile.exists()) {
				// load manifest for this build run	
				Manifest packageManifest = ManifestReader.getInstance().getManifest(packageManifestFile);

				// Collects work item UUIDs from both the changed and the deleted containers. Being
				// a set, each work item is published once even if many resources share it.
				HashSet<String> workItemUUIDs = new HashSet<String>();
			
				List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>();
	
				// add a overview package contribution
				IBuildResultContribution summaryContribution = BuildItemFactory.createBuildResultContribution();

				// the host name is read from the build engine's build agent configuration
				IBuildEngine buildEngine = getBuildEngine();

				// Requires the build engine to have the build agent configuration element with a
				// hostname property; the value becomes the overview's host name.
				String hostname = buildEngine.getConfigurationElement(BRINONIX_BUILD_AGENT_ELEMENT).getConfigurationProperty(BRINONIX_BUILD_AGENT_HOSTNAME).getValue();
				summaryContribution.setLabel(proj.getProperty("team.package.common.filesystem"));
				summaryContribution.setExtendedContributionTypeId(AutomationResultContribution.PACKAGING_OVERVIEW_EXTENDED_CONTRIBUTION_ID);
	
				// describe the package
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME,
						proj.getProperty("team.package.common.applicationName"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION,
						proj.getProperty("team.package.common.version"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION,
						proj.getProperty("team.package.common.applicationDescription"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME,
						hostname);
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR,
						packageDir);
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_BUILDRESULT_UUID,
						proj.getProperty("buildResultUUID"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_PACKAGE_DEFINITION_UUID,
						proj.getProperty("team.deploy.packageDefinitionUUID"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM,
						proj.getProperty("team.enterprise.packaging.summaryWorkItemId"));
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID,
						proj.getProperty("team.enterprise.packaging.summaryWorkItemUUID"));
	
				IBuildResult buildResult = 
						getBuildResult();
				
				String timestamp;
				// add the timestamp of the buildresult for non-seq builds, or the timestamp of the actual timestamped 
				// package directory for seq/parallel builds
				if (proj.getProperty("com.ibm.team.build.internal.template.id").contains("nonseq"))	 {
					timestamp = "" + buildResult.getBuildStartTime();
				} else	{
					// Skips the separator and the next character of the last path segment. For
					// example, a last segment "xy12345" gives "12345".
					timestamp = packageDir.substring(packageDir.lastIndexOf(File.separator) + 2);
				}
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, timestamp);			
				
				// Stays empty when no HFS build root is set, so HFS container names are then
				// recorded as given in the manifest.
				String buildRoot = "";
	
				// if packaging to luw, we must set its file path to the root directory 
				// of all luw packages
				if (proj.getProperty("team.package.common.filesystem").equals(
						"luw")) {
					// For LUW the separator is always appended, so container names can be joined
					// directly to the root.
					buildRoot = getBuildRoot(
							proj.getProperty("team.package.luw.buildRoot.dir"))
							+ File.separator;
					
				// HFS: the HFS build root directory may not be set;
				} else {
					String hfsOutputs = getBuildRoot(                   
							proj.getProperty("team.enterprise.packaging.hfs.buildRoot.dir"));
					if (hfsOutputs != null && !hfsOutputs.isEmpty()) {
						buildRoot = hfsOutputs;
						
			            // Ensures the root ends in a separator so that joining it with a container
			            // name forms a path.
			            if (!buildRoot.endsWith(File.separator)	) {
			            	buildRoot = buildRoot + File.separator;
			            } 
					} 
				}
	
				// The overview contribution is always first in the list, ahead of the per-object
				// contributions.
				contributions.add(summaryContribution);			
					
				// record contributions for the changed and the deleted containers
				recordContainers(packageManifest.getContainers(), contributions,
						workItemUUIDs, buildRoot, "Changed");
				// Deleted containers are recorded after changed ones and share the same list and
				// work item set.
				recordContainers(packageManifest.getDeletedContainers(),
						contributions, workItemUUIDs, buildRoot, "Deleted");
	
				// write contribution in build result
				ITeamRepository teamRepository = getTeamRepository();
				IProgressMonitor progressMonitor = getProgressMonitor();
				// All contributions, the overview included, are written to the build result in one
				// call.
				ClientFactory.getTeamBuildClient(teamRepository).
						addBuildResultContributions(buildResult,
							contributions.toArray(new IBuildResultContribution[contributions.size()]),
								progressMonitor);
	
				// add work items as impacted work items
				WorkItemAutomationPublisherTask workItemAutomationPublisherTask = 
					new WorkItemAutomationPublisherTask(workItemUUIDs
						.toArray(),false, buildResult, teamRepository);
				// Runs only after the contributions are written, with the UUIDs gathered from
				// non-sequential resources.
				workItemAutomationPublisherTask.execute();
		
			}
		} catch (Exception e) {
			throw new BuildException(e.getMessage(), e);
		}
	}

	/**
	 * Create build result contributions for each resource in the specified
	 * containers.
	 * 
	 *@param containers List of containers
	 *@param contributions List of storing objects to contribute
	 *@param workItemUUIDs Set of storing associated work items to contribute
	 *@param buildRoot Path to packaging file system
	 *@param changeType "Changed" or "Deleted"
	 * 
	 */
	private void recordContainers(List<Container> containers,
			List<IBuildResultContribution> contributions,
			HashSet<String> workItemUUIDs, String buildRoot, String changeType) {

		for (Container container : containers) {
			// A sequential container yields one contribution for the container itself, not one per
			// resource. Its work item UUID is not added to the set, and both resource type and
			// container type carry the container type.
			if ("sequential".equals(container.getType())) {
				IBuildResultContribution contribution = BuildItemFactory
						.createBuildResultContribution();
				contribution
						.setExtendedContributionTypeId(AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID);
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_CONTAINER, container.getName());
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_WORKITEM, container.getWorkItemId());
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID,
						container.getWorkitemUUID());
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE, container.getType());
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, changeType);
				contribution.setExtendedContributionProperty(
						AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE, container.getType());
				
				contributions.add(contribution);
				
			} else {
				// Only containers of type "directory" (any case) get the build root prefix; other
				// containers keep their manifest name.
				boolean isHFS = "directory".equalsIgnoreCase(container.getType());
				
				// Each resource gets its own contribution, so a container with no resources adds
				// nothing.
				Iterator<Resource> resourceIterator = container
						.getResourcesIterator();
				while (resourceIterator.hasNext()) {
					IBuildResultContribution contribution = BuildItemFactory
							.createBuildResultContribution();
					contribution
							.setExtendedContributionTypeId(AutomationResultContribution.PACKAGED_OBJECT_EXTENDED_CONTRIBUTION_ID);
					Resource resource = resourceIterator.next();
				
					// container path will be the filesystem path for UNIX or LUW
					String containerName = container.getName();
					
					if (isHFS) {
                        // "." stands for the build root itself. The trailing separator is then
                        // stripped, so a root "/u/out/" is recorded as "/u/out".
                        if (".".equals(containerName))  {
                        	// on HFS, instead of "." use buildRoot
                            containerName = buildRoot;
                        } else {
                            // An empty build root leaves the name unchanged.
                            containerName = buildRoot + containerName;
                        }
                        
						// remove any trailing slash so the created file
						// system object to have the same name
	            		if ( containerName.endsWith(File.separator)) {
	            			containerName = containerName.substring(0, containerName.length()-1);
	            		}
					}
					
					contribution.setLabel(resource.getName());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_CONTAINER, containerName);
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_LAST_MODIFIED,	resource.getLastModifiedTimestamp());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_WORKITEM, resource.getWorkItemId());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_WORKITEM_UUID,
							resource.getWorkitemUUID());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_OBJECTTYPE, resource.getIbmiType());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_OBJECTSUBTYPE, resource.getIbmiAttrribute());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_RESOURCE_TYPE, resource.getType());
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_CHANGE_TYPE, changeType);
					contribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_CONTAINER_TYPE, container.getType());
				
					// Resources without a work item UUID still get a contribution but add nothing
					// to the set.
					if (workItemUUIDs != null)
						if ( resource.getWorkitemUUID() != null)
							workItemUUIDs.add(resource
									.getWorkitemUUID());
					contributions.add(contribution);
				}
			}
		}
	}

	/**
	 * set package directory
	 * 
	 */
	public void setPackageDir(String packageDir) {
		this.packageDir = packageDir;
	}    
	
}
