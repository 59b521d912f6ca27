/*
 * Records a rollback in the current build result, taking its data from a rollback manifest and
 * from Ant project properties. execute does this only when the definition version check passes and
 * rollbackManifest.xml exists in the rollback directory. It builds one overview contribution that
 * carries application details, the build agent hostname and, for non-"nonseq" templates, the
 * package directory and timestamp. It then appends contributions for the manifest's created,
 * updated and deleted containers through the inherited recordContainers. The whole list goes to
 * the team build client in a single call. The timestamps come only from setDeployStatusFile, so
 * that attribute must be applied before execute runs.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.automation.common.resultcontributions.AutomationResultContribution;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;
import com.ibm.team.repository.client.ITeamRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Custom ant task to record rollback information in a BuidResult
 */
public class RecordRolledBackObjectsTask extends RecordDeployedObjectsTask {

	/**
	 * No separator is inserted before "rollbackManifest.xml", so the directory must end with one:
	 * "/tmp/rb/" gives "/tmp/rb/rollbackManifest.xml".
	 */
	private String rollbackDir;
	/**
	 * Both timestamps stay null unless a status file is found and contains the matching keys.
	 */
	private String lastUpdateDeployTimeStamp;
	private String lastDeployTimeStamp;

	/**
	 * Set the rollback directory
	 * 
	 * @param dir the rollback directory
	 */
	public void setRollbackDir(String dir) {

		rollbackDir = dir;

	}

	/**
	 * Set the status file
	 * 
	 * @param file the status file
	 */
	public void setDeployStatusFile(String file) {

		// A missing status file is not an error; the timestamps simply keep their previous values.
		File statusFile = new File(file);
		if (statusFile.exists()) {
			InputStream inStream;
			try {

				inStream = new FileInputStream(statusFile);
				Properties props = new Properties();
				props.load(inStream);

				lastUpdateDeployTimeStamp = props.getProperty("team.deploy.common.lastUpdateDeployTimeStamp");
				lastDeployTimeStamp = props.getProperty("team.deploy.common.lastDeployTimeStamp");

			} catch (Exception e) {
				// Any failure while opening or parsing the file is rethrown as a BuildException,
				// which makes Ant fail the task.
				throw new BuildException(e.getMessage(), e);
			}

		}

	}

	@Override
	public void execute() throws BuildException {

		Project project = getProject();

		project.log(Messages.RecordRolledBackObjectsTask_RECORDING_ROLLED_BACK_OBJECTS_LOG_MSG);

		// When this check returns false, the task logs its message and records nothing.
		if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project)) {

			try {

				File manifestFile = new File(rollbackDir + "rollbackManifest.xml");

				// If there is no manifest, the task ends without error and without adding
				// contributions.
				if (manifestFile.exists()) {

					Manifest manifest = ManifestReader.getInstance().getManifest(manifestFile);

					List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>();

					IBuildResultContribution overviewContribution = BuildItemFactory.createBuildResultContribution();

					IBuildEngine engine = this.getBuildEngine();

					// Any exception thrown along this lookup chain is caught below and rethrown as
					// a BuildException.
					String hostname = engine.getConfigurationElement("com.ibm.rational.brinonix.buildagent")
							.getConfigurationProperty("com.ibm.rational.brinonix.buildagent.hostname").getValue();

					overviewContribution.setLabel(project.getProperty("team.deploy.common.filesystem"));
					overviewContribution.setExtendedContributionTypeId(
							AutomationResultContribution.ROLLBACK_OVERVIEW_EXTENDED_CONTRIBUTION_ID);
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_APPLICATION_NAME,
							project.getProperty("team.deploy.common.applicationName"));
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_VERSION,
							project.getProperty("team.deploy.common.version"));
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_DESCRIPTION,
							project.getProperty("team.deploy.common.applicationDescription"));
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_HOST_NAME, hostname);
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM,
							project.getProperty("team.enterprise.deployment.summaryWorkItemId"));
					overviewContribution.setExtendedContributionProperty(
							AutomationResultContribution.PROPERTY_NAME_SUMMARY_WORKITEM_UUID,
							project.getProperty("team.enterprise.deployment.summaryWorkItemUUID"));

					String multipleAllowed = project.getProperty("team.deploy.common.rollback.multipleAllowed");

					// parseBoolean returns false for null and for any value other than "true"
					// (case ignored), so the flag is set only when it is explicitly true.
					if (Boolean.parseBoolean(multipleAllowed)) {
						overviewContribution.setExtendedContributionProperty(
								AutomationResultContribution.PROPERTY_NAME_MULTI_ROLLBACK, "true");
					}

					// Project.getProperty returns null for an unset property, so a missing
					// template id makes contains throw, and that error surfaces as a
					// BuildException.
					if (!getProject().getProperty("com.ibm.team.build.internal.template.id").contains("nonseq")) {
						// Example: localPackageDir "/pkg", lastDeployTimeStamp "T1" and
						// lastUpdateDeployTimeStamp "T2" give "/pkg/CT1/UT2" with timestamp T2.
						// Without T2, the result is "/pkg/CT1" with timestamp T1.
						if (lastUpdateDeployTimeStamp != null && !lastUpdateDeployTimeStamp.isEmpty()) {
							overviewContribution.setExtendedContributionProperty(
									AutomationResultContribution.PROPERTY_PACKAGE_DIR,
									localPackageDir + "/C" + lastDeployTimeStamp + "/U" + lastUpdateDeployTimeStamp);

							overviewContribution.setExtendedContributionProperty(
									AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, lastUpdateDeployTimeStamp);
						} else {
							overviewContribution.setExtendedContributionProperty(
									AutomationResultContribution.PROPERTY_PACKAGE_DIR,
									localPackageDir + "/C" + lastDeployTimeStamp);

							overviewContribution.setExtendedContributionProperty(
									AutomationResultContribution.PROPERTY_NAME_TIMESTAMP, lastDeployTimeStamp);
						}

					}

					// The overview is added first, so it comes before every container contribution
					// in the submitted array.
					contributions.add(overviewContribution);

					String rootPath = resolveRuntimeRoot();

					// Each manifest category is appended to the same list, tagged with its own
					// label.
					recordContainers(manifest.getCreatedContainers(), contributions, null, rootPath, "Created");
					recordContainers(manifest.getUpdatedContainers(), contributions, null, rootPath, "Updated");
					recordContainers(manifest.getDeletedContainers(), contributions, null, rootPath, "Deleted");

					IBuildResult buildResult = getBuildResult();
					ITeamRepository repo = getTeamRepository();

					IProgressMonitor monitor = getProgressMonitor();
					ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(repo);

					IBuildResultContribution[] buildResultContributions = (IBuildResultContribution[]) contributions
							.toArray(new IBuildResultContribution[contributions.size()]);

					// All contributions are added to the build result in one request.
					buildClient.addBuildResultContributions(buildResult, buildResultContributions, monitor);

				}

			} catch (Exception e) {
				throw new BuildException(e.getMessage(), e);
			}

		}

	}

}
