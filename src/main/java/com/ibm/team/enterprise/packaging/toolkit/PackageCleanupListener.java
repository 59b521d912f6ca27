/*
 * Removes temporary ship list files when an Ant build finishes and, if the build failed, also
 * deletes the package directory. Only buildFinished does any work; the other BuildListener
 * callbacks are empty. All paths come from project properties read at finish time, so they must
 * still be set when the build ends.
 */
package com.ibm.team.enterprise.packaging.toolkit;

import com.ibm.team.enterprise.automation.common.helper.ShipListFileNameHelper;

import java.io.File;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;

public class PackageCleanupListener implements BuildListener {

	public void buildStarted(BuildEvent event) {		
	}

	public void buildFinished(BuildEvent event) {
		
		Project proj = event.getProject();

		String packageRootDir = proj.getProperty("team.package.common.packageRoot.dir"); //$NON-NLS-1$
		String packageDefUUID = proj.getProperty("team.deploy.packageDefinitionUUID"); //$NON-NLS-1$
		String isConcurrentSafeProperty = proj.getProperty("team.package.common.isConcurrentSafe"); //$NON-NLS-1$
		// Only the exact lowercase string "true" turns this on, so "TRUE", "yes" or an unset
		// property all leave it false.
		boolean isConcurrentSafe = false;
		if (isConcurrentSafeProperty!= null && isConcurrentSafeProperty.equals("true")) { //$NON-NLS-1$
			isConcurrentSafe = true;
		}
		String packageLabel = proj.getProperty("buildLabel"); //$NON-NLS-1$
		// Every name here comes from the same root dir, package definition UUID, concurrency flag,
		// build label and the AGENT_INIT phase, so a missing property feeds null into each of the
		// four calls alike.
		String wiShiplist = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.WORKITEM, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
		String includeShipList = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
		String excludeShipList = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
		String restoreMapping = ShipListFileNameHelper.constructShiplistName(ShipListFileNameHelper.Type.INCLUDE, ShipListFileNameHelper.Phase.AGENT_INIT, isConcurrentSafe, packageRootDir, packageDefUUID, packageLabel);
		// Each file is deleted only if it exists, so a build that never created one logs nothing
		// for it.
		File file = new File(wiShiplist);
		if (file.exists()) {
			proj.log(Messages.PackageCleanupListener_CLEANING_UP_WORK_ITEM_SHIPLIST_LOG_MSG);
			file.delete();
		}		
		file = new File(includeShipList);
		if (file.exists()) {
			proj.log(Messages.PackageCleanupListener_CLEANING_UP_INCLUDE_SHIP_LIST_FILE_LOG_MSG);
			file.delete();
		}
		file = new File(excludeShipList);
		if (file.exists()) {
			proj.log(Messages.PackageCleanupListener_CLEANING_UP_EXCLUDE_SHIP_LIST_FILE_LOG_MSG);
			file.delete();
		}
		file = new File(restoreMapping);
		if (file.exists()) {
			proj.log(Messages.PackageCleanupListener_CLEANING_UP_RESTORE_MAPPING_FILE_LOG_MSG);
			file.delete();
		}
		// The package directory is removed only when the build ended with an exception; a
		// successful build keeps its package output.
		if (event.getException() != null) {
			String packageLocation = proj.getProperty("team.package.common.package.dir"); //$NON-NLS-1$
			proj.log( "package.dir = " + packageLocation); //$NON-NLS-1$
			// A null or blank property means there is nothing to remove, so cleanup stops here.
			if (packageLocation==null || packageLocation.trim().length()<=0) {
				return;
			}
			// Remove package dir if it exists
			File packageDir = new File(packageLocation);
			if (packageDir.exists()) {
				proj.log(Messages.PackageCleanupListener_CLEANING_UP_PACKAGE_DIR_LOG_MSG);
				recursiveDelete(packageDir);
			}
		}
	}
	
	/**
	 * Children are deleted before their parent, because File.delete does not remove a directory
	 * that still has entries.
	 */
	protected void recursiveDelete(File file) {
		if (file.isDirectory()) {
			for (File childFile: file.listFiles()) {
				recursiveDelete(childFile);
			}
		}
		file.delete();
	}
	
	public void targetStarted(BuildEvent event) {
	}

	public void targetFinished(BuildEvent event) {
	}

	public void taskStarted(BuildEvent event) {
	}

	public void taskFinished(BuildEvent event) {
	}

	public void messageLogged(BuildEvent event) {
	}
}
