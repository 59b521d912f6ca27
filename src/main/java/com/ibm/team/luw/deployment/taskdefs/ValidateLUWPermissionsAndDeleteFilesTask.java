/*
 * Removes previously deployed files from the deploy destination before a new deployment. It builds
 * an Ant FileSet of include patterns: when the definition version check passes they come from the
 * directory-type updated containers in deltaDeployed.xml, and otherwise from the lines of
 * package.mf. It then walks the matching files twice, first checking that each existing one is
 * readable and writable, then deleting them. Because everything is checked before anything is
 * deleted, a permission problem stops the task with no file removed.
 */
package com.ibm.team.luw.deployment.taskdefs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;

public class ValidateLUWPermissionsAndDeleteFilesTask extends Task {
	private String deployDestination = null;
	private String manifest = null;
	private String deployPackageDir = null;

	public void execute() throws BuildException {
		Project project = getProject();
		FileSet fileSet = new FileSet();
		deployPackageDir = project.getProperty("team.deploy.common.deployPackage.dir");
		boolean DefinitionVersionGreaterThan30 = CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project);
		if (DefinitionVersionGreaterThan30) {
			File deltaDeployFile = new File(deployPackageDir + File.separator + "deltaDeployed.xml");
			try {
				ManifestReader mr = ManifestReader.getInstance();
				if (deltaDeployFile.exists()) {
					Manifest mf = mr.getManifest(deltaDeployFile);
					// Only containers of type directory contribute, and within them only file or
					// directory resources, each added as the pattern folder/resourceName.
					List<Container> containers = mf.getUpdatedContainers();
					for (Container c : containers) {
						if (c.getType().equalsIgnoreCase("directory")) {
							String folder = c.getName();
							for (Iterator<Resource> iter = c.getResourcesIterator(); iter.hasNext();) {
								Resource resourceFilter = iter.next();
								if (resourceFilter.getType().equalsIgnoreCase("file")
										|| resourceFilter.getType().equalsIgnoreCase("directory")) {
									// Each setIncludes call appends to the set's include patterns
									// rather than replacing them.
									fileSet.setIncludes(folder + File.separator + resourceFilter.getName());
								}
							}
						}
					}
				}
				else {
					throw new BuildException(Messages.ValidateLUWPermissionsAndDeleteFilesTask_DELTA_DEPLOY_FILE_NOT_CREATED_ERROR_MSG);
				}
			}
			catch (Exception e) {
				// Every failure in this block, including the missing-delta-file exception thrown
				// above, is reported as the processing error naming the delta file.
				e.printStackTrace();
				throw new BuildException(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_EXCEPTION_PROCESSING_DELTA_DEPLOY_MANIFEST_ERROR_MSG,
						deltaDeployFile.getAbsolutePath()));
			}
		}
		else {
			manifest = deployPackageDir + File.separator + "package.mf";
			// Each line of package.mf is read as one include pattern.
			fileSet.setIncludesfile(new File(manifest));
		}

		// A FileSet with no patterns matches everything under its directory, so this guard means
		// nothing is checked or deleted when no patterns were collected.
		if (fileSet.hasPatterns()) {
			// deployDestination, set only through setDeployDestination, is both the root of the
			// scan and the base for each resource's relative name.
			fileSet.setDir(new File(deployDestination));
			fileSet.setProject(getProject());
	
			Iterator it = fileSet.iterator();
	
			while (it.hasNext()) {
				org.apache.tools.ant.types.Resource nextFile = (org.apache.tools.ant.types.Resource)it.next();
				getProject().log(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_CHECKING_FILE_LOG_MSG, nextFile.getName()));
				File file = new File(deployDestination + File.separator + nextFile.getName());
				if (file.exists()) {
					if (!file.canRead()) {
						throw new BuildException(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_COULD_NOT_READ_FILE_AT_LOCATION_ERROR_MSG,
								file.getAbsolutePath()));
					}
					if (!file.canWrite()) {
						throw new BuildException(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_COULD_NOT_WRITE_FILE_AT_LOCATION_ERROR_MSG,
								file.getAbsolutePath()));
					}
				}
			}
	
			// now delete files
			it = fileSet.iterator();
	
			while (it.hasNext()) {
				org.apache.tools.ant.types.Resource nextFile = (org.apache.tools.ant.types.Resource)it.next();
				File file = new File(deployDestination + File.separator + nextFile.getName());
				if (file.exists()) {
					getProject().log(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_DELETING_FILE_LOG_MSG, nextFile.getName()));
					// A failed delete aborts the task after earlier files are already gone, which
					// is why the error raised is the rollback-required one.
					if (!file.delete()) {
						throw new BuildException(NLS.bind(Messages.ValidateLUWPermissionsAndDeleteFilesTask_FAILED_TO_DELETE_FILE_ROLLBACK_REQUIRED_ERROR_MSG,
								file.getAbsolutePath()));
					}
				}
			}
		}
	}

	public void setDeployDestination(String deployDestination) {
		this.deployDestination = deployDestination;
	}
}
