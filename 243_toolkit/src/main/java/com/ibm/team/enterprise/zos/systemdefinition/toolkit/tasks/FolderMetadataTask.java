package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFolderMetadataTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.util.zProject;

import java.io.File;

import org.apache.tools.ant.BuildException;

/** Sets the resource definition metadata on the top-level folders in zOSsrc.
 */
public class FolderMetadataTask extends AbstractFolderMetadataTask {
	private zProject  zp;

	/** Verifies the z/component project and its zOSsrc folder.
	 */
	protected void validateTargetProject()
		throws BuildException {
		
		// The project is kept in a field because getDirectoryListing reads its zOSsrc folder
		// later, so validation must run first.
		zp = new zProject(this, ep.getProjectRoot());
		if (!zp.isValid()) {
			throw new BuildException(zp.getErrorText());
		}
		if (!zp.isZOSsrcValid()) {
			throw new BuildException(zp.getErrorText());
		}
		
		// Only without a project container are rootLocation and sandbox taken from the project;
		// otherwise they are left as they are.
		if ( zp.getProjectContainer() == null ){
			// no project container: take the location and sandbox from the project
			rootLocation = zp.getProjectRootLocation();
			sandbox = zp.getProjectSandbox();
		}	
	}
	
	protected File[] getDirectoryListing() throws BuildException{
		File zOSsrc =  zp.getProjectZOSsrcObject();
		// Returns every entry directly inside zOSsrc, files and folders alike, in no guaranteed
		// order.
		return 	zOSsrc.listFiles();
	}
	

}
