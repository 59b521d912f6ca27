package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.deployment.toolkit.manifest.GenerateRollbackManifest;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This task generates the rollback manifest file from the delta deploy
 * manifest.
 * 
 * <p>
 * The following values need to be stored in the ant property before using the
 * task: <xmp> <property name="team.deploy.common.localPackageRoot.dir"
 * value="g:/packages" /> <property name="team.deploy.common.version" value=""/>
 * 
 * </xmp>
 * 
 */

public class GenerateRollbackManifestTask extends Task {
	protected String baseDir;

	/**
	 * Sets the base directory for the task
	 * 
	 * @param baseDir
	 *            the directory
	 */
	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	/**
	 * The entry point for the task that will generate the rollback manifest
	 * file.
	 */
	public void execute() throws BuildException {
		Project proj = getProject();

		// check definition_version
		// Only do this part for definition versions later than 3.0.0
		//
		if (isDefinitionVersionGreaterThan30(proj)) {
			// The "deltaDeploy" and "rollback" project properties override the derived paths; an
			// empty value counts as unset.
			String deltaDeployPath = proj.getProperty("deltaDeploy");
			String rollbackPath = proj.getProperty("rollback");

			if (deltaDeployPath == null || deltaDeployPath.length() == 0) {
				deltaDeployPath = new StringBuilder(String.valueOf(proj
						.getProperty("team.deploy.common.deployPackage.dir")))
						.append(File.separator).append("deltaDeployed.xml")
						.toString();
				// Existence is only checked for the derived delta path; a path given through
				// "deltaDeploy" is passed on unchecked.
				File deltaFile = new File(deltaDeployPath);
				if (!deltaFile.exists()) {
					proj
							.log(Messages.GenerateRollbackManifestTask_DELTA_DEPLOY_MANIFEST_NOT_FOUND_ERROR_MSG);
					// A missing delta manifest is logged and skipped, not treated as a build
					// failure.
					return;
				}
			}

			if (rollbackPath == null || rollbackPath.length() == 0) {
				// checking whether package is sequential or nonsequential and
				// getting final rollback xml path according to it's mapping
				if (proj.getProperty("com.ibm.team.build.internal.template.id")
						.contains("nonseq")) {
					// Multiple rollbacks for nonsequential packages go under saveRollbackDir
					// instead of the shared rollbackArchive directory.
					if (isMultipleRollback(proj)) {
						rollbackPath = new StringBuilder(String.valueOf(proj
								.getProperty("saveRollbackDir"))).append(
								File.separator).append("rollbackManifest.xml")
								.toString();
					} else {
						rollbackPath = new StringBuilder(String.valueOf(proj
								.getProperty("team.deploy.common.localPackageRoot.dir")))
								.append(File.separator)
								.append(proj
										.getProperty("team.deploy.common.packagedefinitionUUID"))
								.append(File.separator)
								.append("rollbackArchive")
								.append(File.separator)
								.append("rollbackManifest.xml").toString();
					}
				} else {
					rollbackPath = new StringBuilder(String.valueOf(proj
							.getProperty("team.deploy.common.localPackageRoot.dir")))
							.append(File.separator)
							.append(proj
									.getProperty("team.deploy.common.applicationName"))
							.append(File.separator)
							.append(proj
									.getProperty("team.deploy.common.version"))
							.append(File.separator).append("rollbackArchive")
							.append(File.separator)
							.append("rollbackManifest.xml").toString();
				}
			}
			// The GenerateRollbackManifest constructor does all the work; no instance is kept.
			try {
				proj
						.log(Messages.GenerateRollbackManifestTask_GENERATING_ROLLBACK_MANIFEST_LOG_MSG);
				// create rollback xml.
				new GenerateRollbackManifest(deltaDeployPath, rollbackPath);

			} catch (Exception e) {
				throw new BuildException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Only the exact lowercase "true" enables multiple rollbacks; "TRUE" gives false.
	 */
	private boolean isMultipleRollback(Project project) {
		String isMultipleRollbackString = project
				.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_ROLLBACK_MULTIPLE);
		if (isMultipleRollbackString == null) {
			return false;
		}
		if (isMultipleRollbackString.equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Compared as strings against "3.0.0": "3.0.1" and "4.0.0" give true, while "3.0.0", "2.5" or
	 * an unset property give false.
	 */
	private boolean isDefinitionVersionGreaterThan30(Project project) {

		if (project
				.getProperty(IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_DEFINITION_VERSION) != null) {
			if (project
					.getProperty(
							IDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_COMMON_DEFINITION_VERSION)
					.compareTo("3.0.0") > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
