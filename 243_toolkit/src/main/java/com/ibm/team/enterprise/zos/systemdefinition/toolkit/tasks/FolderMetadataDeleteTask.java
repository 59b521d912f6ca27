/*
 * Ant task that deletes folder metadata in a z/OS project, with the same target checks and zOSsrc
 * listing as the file variant. validateTargetProject validates the root through zProject and
 * stores it. getDirectoryListing relies on that stored object to list zOSsrc, so it must run after
 * validation.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFolderMetadataDeleteTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.util.zProject;

import java.io.File;

import org.apache.tools.ant.BuildException;

public class FolderMetadataDeleteTask extends
		AbstractFolderMetadataDeleteTask {

	private zProject zp;

	@Override
	protected void validateTargetProject() throws BuildException {
		zp = new zProject(this, ep.getProjectRoot());
		// Both the project and its zOSsrc folder must be valid; otherwise the build fails with
		// zProject's error text.
		if (!zp.isValid())
			throw new BuildException(zp.getErrorText());
		if (!zp.isZOSsrcValid())
			throw new BuildException(zp.getErrorText());

		// Without a project container, rootLocation and sandbox are taken from zProject.
		if (zp.getProjectContainer() == null) {
			rootLocation = zp.getProjectRootLocation();
			sandbox = zp.getProjectSandbox();
		}
	}

	@Override
	protected File[] getDirectoryListing() throws BuildException {
		File zOSsrc = zp.getProjectZOSsrcObject();

		// File.listFiles returns null when the path is not a readable directory.
		return zOSsrc.listFiles();
	}
}
