/*
 * Records a loaded package by adding one load-overview contribution to the build result, and only
 * when the definition version check passes. The contribution is labelled with the filesystem
 * property and carries the agent hostname, the local package directory, the summary work item id
 * and UUID, and a timestamp cut from the last segment of the package directory path. For templates
 * whose id does not contain "nonseq", it also carries the application name, version and
 * description. localPackageDir must be set before execute runs, since both timestamp branches read
 * it.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.taskdefs.AbstractAutomationPublisherTask;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class RecordLoadedPackageTask extends AbstractAutomationPublisherTask {
	private String localPackageDir;
	final String SLASH = "/"; //$NON-NLS-1$

	final String BRINONIX_BUILD_AGENT_ELEMENT = "com.ibm.rational.brinonix.buildagent"; //$NON-NLS-1$
	final String BRINONIX_BUILD_AGENT_HOSTNAME = "com.ibm.rational.brinonix.buildagent.hostname"; //$NON-NLS-1$

	public void execute() throws BuildException {
		final Project proj = getProject();
		if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)){

			try {
				IBuildResultContribution summaryContribution = BuildItemFactory.createBuildResultContribution();

				IBuildEngine buildEngine = getBuildEngine();
				String hostname = buildEngine.getConfigurationElement(BRINONIX_BUILD_AGENT_ELEMENT).getConfigurationProperty(BRINONIX_BUILD_AGENT_HOSTNAME).getValue();
				summaryContribution.setLabel(proj.getProperty("team.deploy.common.filesystem"));
				summaryContribution.setExtendedContributionTypeId(AutomationResultContribution.LOAD_OVERVIEW_EXTENDED_CONTRIBUTION_ID);
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_HOST_NAME, hostname);
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_PACKAGE_DIR, localPackageDir);
				// Add in the summary work item id and UUID
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM,proj.getProperty("team.enterprise.deployment.summaryWorkItemId")); //$NON-NLS-1$
				summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID,proj.getProperty("team.enterprise.deployment.summaryWorkItemUUID")); //$NON-NLS-1$

				// Non-sequential templates take the timestamp from the package directory name
				String templateId = proj.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
				// Both branches take text after the last File.separator; when none is found,
				// lastIndexOf gives -1, so this branch keeps the whole name.
				if (templateId.contains("nonseq")){ //$NON-NLS-1$
					String timestamp = localPackageDir.substring(localPackageDir.lastIndexOf(File.separator) + 1);
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, timestamp);
				} else {
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME, proj.getProperty("team.deploy.common.applicationName")); //$NON-NLS-1$ //$NON-NLS-2$
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_VERSION, proj.getProperty("team.deploy.common.version")); //$NON-NLS-1$ //$NON-NLS-2$
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_DESCRIPTION, proj.getProperty("team.deploy.common.applicationDescription")); //$NON-NLS-1$ //$NON-NLS-2$
					// The +2 skips the separator and the first character of the last segment: for
					// /pkgs/X123 this gives 123, where the branch above gives X123; with no
					// separator it drops just the first character.
					String timestamp = localPackageDir.substring(localPackageDir.lastIndexOf(File.separator) + 2);
					summaryContribution.setExtendedContributionProperty(AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, timestamp);
				}
				// Only this single contribution is added, and any failure in the block is wrapped
				// in a BuildException.
				ClientFactory.getTeamBuildClient(getTeamRepository()).addBuildResultContribution(getBuildResult(), summaryContribution, getProgressMonitor());
			} catch (Exception e) {
				throw new BuildException(e);
			}
		}
	}

	public void setLocalPackageDir(String dir) {
		localPackageDir = dir;
	}

}
