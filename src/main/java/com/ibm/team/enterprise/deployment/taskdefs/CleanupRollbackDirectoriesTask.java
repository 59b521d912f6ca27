package com.ibm.team.enterprise.deployment.taskdefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * This class implements the Ant task to cleanup rollback archives based on the
 * value of the parameter <code>team.deploy.common.rollback.maximumKeep</code>.
 *            	
 * <b><u>SUMMARY OF PROPERTIES</u></b>
 * <hr />
 * <ul>
 * 	<li><b>team.deploy.common.rollback.dir</b></li>
 * 		<blockquote>Directory containing the rollback archives</blockquote>
 * </ul>
 * <hr />
 */

public class CleanupRollbackDirectoriesTask extends Task {
	
	/**
	 * Used only when maximumKeep is 0. More than 50 rollback directories then logs a warning, and
	 * nothing is deleted.
	 */
	public static final int ROLLBACK_LIMIT_THRESHOLD = 50;
	
	protected String baseDir;
		
    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }
    
	/**
	 * This method executes the Ant task logic which checks whether it should remove the old rollback archives,
	 * deleting the oldest ones beyond the maximum number of rollbacks to keep.
	 */
	public void execute() throws BuildException {
		Project proj = getProject();
		if(isDefinitionVersionGreaterThan30(proj)) {
			// Only the exact, case-sensitive value "true" enables cleanup.
			String isMultipleRollbackString = proj.getProperty("team.deploy.common.rollback.multipleAllowed");
			if (isMultipleRollbackString == null) {
				return; // Multiple rollback archives not supported
			} else if (!isMultipleRollbackString.equals("true")) {
				return; // Multiple rollback archives are currently turned off for this deployment
			}
			
			String maximumRollbackString = proj.getProperty("team.deploy.common.rollback.maximumKeep");
			// With maximumKeep unset, nothing is deleted. A non-integer value throws
			// NumberFormatException.
			if (maximumRollbackString != null) {
				int maximumRollbacks = Integer.valueOf(maximumRollbackString);
				
				String rollbackRootDirString = proj.getProperty("team.deploy.common.rollback.dir");
				File rollbackRootDir = new File(rollbackRootDirString);
				File[] directoryListing = rollbackRootDir.listFiles();

				// Filter out object lists of anything that isn't a directory
				List<File> rollbackDirs = new ArrayList<File>(directoryListing.length);
				// Plain files in the rollback directory are neither counted nor deleted.
				for (File f : directoryListing) { if (f.isDirectory()) {rollbackDirs.add(f);} }
				
				// Check if we are keeping all rollbacks
				if (maximumRollbacks == 0) {
					// Check if there are many rollbacks and give user a warning
					if (rollbackDirs.size() > ROLLBACK_LIMIT_THRESHOLD) {
						proj.log(NLS.bind(Messages.CleanupRollbackArchivesTask_ROLLBACK_WARNING_MANY_ARCHIVES, new Object[] {rollbackDirs.size(), rollbackRootDirString}),
								Project.MSG_WARN);
					}
				} else if (rollbackDirs.size() > Integer.valueOf(maximumRollbacks)) {
					
					// Sort the list according to timestamp, oldest archives first
					Collections.sort(rollbackDirs, new Comparator<File>() {
					    public int compare(File f1, File f2) {
					        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
					    }
					});

					// For example, with 7 directories and maximumKeep 3, indices 0 to 3 are
					// deleted, which are the four oldest. The three newest remain.
					for (int i=0; i < (rollbackDirs.size() - maximumRollbacks); i++) {
						String rollbackDir = rollbackDirs.get(i).getPath();
						proj.log(NLS.bind(Messages.CleanupRollbackArchivesTask_ROLLBACK_ARCHIVE_DELETED, rollbackDir), Project.MSG_INFO);
						recursiveDelete(rollbackDirs.get(i));
					}
				}
			} 
		}
	}

	/**
	 * This method checks whether the definition version is > 3.0.
	 * 
	 * @param project  {@link Project} reference to obtain the value of the property
	 * @return  <code>boolean</code> To indicate whether the definition version 
	 * is > 3.0
	 */
	private boolean isDefinitionVersionGreaterThan30(Project project) {
		if(project.getProperty("team.deploy.common.definition.version") != null) {
			if(project.getProperty("team.deploy.common.definition.version").compareTo("3.0.0") > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * This method deletes a file or a folder and subfolders recursively.
	 *
	 * @param file The file/folder from which the method deletes
	 */
	protected void recursiveDelete(File file) {
		  // Children are deleted first, because File.delete removes a directory only when it is
		  // empty.
		  if (file.isDirectory()) {
		  	    for (File childFile : file.listFiles()) {
		  	    	recursiveDelete(childFile);
		  	    }
		  }
		  file.delete();
	}

	/**
	 * This method is used to debug the date value of the files to ensure the ordering is correct.
	 */
	private void debugLogDirs(File[] dirs) {
		 log("=====DEBUG: LOG ROLLBACK DIRS=========");
		 for(int i=0;i<dirs.length;i++) {
			 log("[" +i +"]: time:" + dirs[i].lastModified() +"path:" +dirs[i].getPath() + "|||");
		 }
		 log("=====DEBUG: END=========");
	}
}
