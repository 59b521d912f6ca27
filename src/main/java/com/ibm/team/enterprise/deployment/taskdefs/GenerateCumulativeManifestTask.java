package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.automation.manifest.CumulativeManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * This task generate the cumulative manifest file
 * <p>
 * The following values need to be stored in the ant property before using the
 * task: <xmp> <property name="team.deploy.common.localPackageRoot.dir"
 * value="g:/packages" /> <property name="team.deploy.common.version" value=""/>
 * <property name="deployPackage.dir"
 * value="${team.deploy.common.localPackageRoot.dir}/${team.deploy.common.version}" />
 * </xmp>
 * 
 */
public class GenerateCumulativeManifestTask extends Task {
	/**
	 * Ant maps attributes to setters by name, so the build file must use deltaDeployXML,
	 * cumulativeDeployXML, rollbaclManifestXML and isRollback exactly as the setters spell them.
	 */
	private String deltaDepolyXML;
	private String cumulativeDeployXML;
	private String rollbackManifestXML;
	/**
	 * Parsed with Boolean.parseBoolean, so only "true" in any case enables rollback; "yes" or "1"
	 * mean false.
	 */
	private String isRollback = "false";

	/**
	 * The entry point for the task that will generate the cumulative manifest
	 * files.
	 */
	public void execute() throws BuildException {
		Project proj = getProject();

		// An explicit attribute wins; otherwise the path is derived. For root g:/packages,
		// application A and version V1, a sequential package gives
		// g:/packages/A/V1/cumulativeDeployed.xml.
		if (cumulativeDeployXML == null) {
			// The template id property must be set, since contains is called directly on the
			// getProperty result.
			if (getProject().getProperty(
					"com.ibm.team.build.internal.template.id").contains(
					"nonseq")) {
				cumulativeDeployXML = new StringBuilder(String.valueOf(
						proj.getProperty("team.deploy.common.localPackageRoot.dir")))
						.append(File.separator)
						.append(proj
								.getProperty("team.deploy.common.packagedefinitionUUID"))
						.append(File.separator).append("cumulativeDeployed.xml")
						.toString();
			} else {
				cumulativeDeployXML = new StringBuilder(String.valueOf(
						proj.getProperty("team.deploy.common.localPackageRoot.dir")))
						.append(File.separator)
						.append(proj
								.getProperty("team.deploy.common.applicationName"))
						.append(File.separator)
						.append(proj.getProperty("team.deploy.common.version"))
						.append(File.separator).append("cumulativeDeployed.xml")
						.toString();
			}
		}
		File deltaFile;
		// In rollback mode the rollback manifest takes the place of the delta, and the writer is
		// told which mode applies.
		if (Boolean.parseBoolean(isRollback)) {
			if (rollbackManifestXML == null) {
				rollbackManifestXML = new StringBuilder(String.valueOf(
						proj.getProperty("team.deploy.common.rollback.dir")))
						.append(File.separator).append("rollbackManifest.xml")
						.toString();
			}
			deltaFile = new File(rollbackManifestXML);
		} else {
			if (deltaDepolyXML == null) {
				deltaDepolyXML = new StringBuilder(String.valueOf(
						proj.getProperty("team.deploy.common.deployPackage.dir")))
						.append(File.separator).append("deltaDeployed.xml")
						.toString();
			}
			deltaFile = new File(deltaDepolyXML);
		}

		// check definition_version
		if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {

			// Nothing is read or written unless the definition version check passes.
			File manifest = new File(cumulativeDeployXML);
			try {
				ManifestReader mr = ManifestReader.getInstance();
				// A missing delta or rollback manifest means the cumulative file is left
				// untouched, with no error or log message.
				if (deltaFile.exists()) {
					Manifest delta = mr.getManifest(deltaFile);
					Manifest cumulative = mr.getManifest(manifest);
					// The cumulative file is both read as input and overwritten as output, so
					// delta and cumulative must be read before this call.
					CumulativeManifestWriter.getInstance().write(manifest,
							delta, cumulative, Boolean.parseBoolean(isRollback));
				}

			} catch (Exception e) {
				throw new BuildException(
						Messages.GenerateCumulativeManifestTask_GENERATING_CUMULATIVE_DEPLOY_MANIFEST_ERROR_MSG,
						e);
			}
		}
	}

	/**
	 * @return the deltaDepolyXML
	 */
	public String getDeltaDepolyXML() {
		return deltaDepolyXML;
	}

	/**
	 * @param deltaDepolyXML
	 *            the deltaDepolyXML to set
	 */
	public void setDeltaDeployXML(String deltaDepolyXML) {
		this.deltaDepolyXML = deltaDepolyXML;
	}

	/**
	 * @return the cumulativeDeployXML
	 */
	public String getCumulativeDeployXML() {
		return cumulativeDeployXML;
	}

	/**
	 * @param cumulativeDeployXML
	 *            the cumulativeDeployXML to set
	 */
	public void setCumulativeDeployXML(String cumulativeDeployXML) {
		this.cumulativeDeployXML = cumulativeDeployXML;
	}

	/**
	 * @return the rollbaclManifestXML
	 */
	public String getRollbaclManifestXML() {
		return rollbackManifestXML;
	}

	/**
	 * @param rollbaclManifestXML
	 *            the rollbaclManifestXML to set
	 */
	public void setRollbaclManifestXML(String rollbaclManifestXML) {
		this.rollbackManifestXML = rollbaclManifestXML;
	}

	/**
	 * @return the isRollback
	 */
	public String getIsRollback() {
		return isRollback;
	}

	/**
	 * @param isRollback
	 *            the isRollback to set
	 */
	public void setIsRollback(String isRollback) {
		this.isRollback = isRollback;
	}

}
