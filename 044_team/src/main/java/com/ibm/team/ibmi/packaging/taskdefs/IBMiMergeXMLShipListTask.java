/*
 * Merges a second XML ship list into an existing one by constructing MergeXMLShipLists. Both paths
 * come from Ant project properties, with fallbacks, and the task returns without merging when no
 * input ship list is configured or the file does not exist.
 */
package com.ibm.team.ibmi.packaging.taskdefs;

import com.ibm.team.ibmi.packaging.toolkit.shiplist.MergeXMLShipLists;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class IBMiMergeXMLShipListTask extends Task {
	protected String baseDir;

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public void execute() throws BuildException {
		Project proj = this.getProject();

		String shiplistFile = proj.getProperty("shiplist");
		String mergeshiplistFile = proj.getProperty("mergeshiplist");

		// An unset or empty shiplist property falls back to the include-file path, and if that is
		// also empty the task returns before touching any file.
		if(null == shiplistFile || shiplistFile.length() == 0){
			shiplistFile = proj.getProperty("team.package.common.includeFilePath");
			if(null == shiplistFile || shiplistFile.length() == 0) {
				return; // bail out, no input file
			}
		}

		if(null == mergeshiplistFile || mergeshiplistFile.length() == 0){
			mergeshiplistFile = proj.getProperty("team.package.common.workItemFilePath");
			proj.log(NLS.bind(Messages.IBMiMergeXMLShipListTask_MERGE_SHIP_LIST_FILE_PATH_INFO_MSG, mergeshiplistFile), Project.MSG_ERR);
		}

		File sourceFile = new File(shiplistFile);
		if (!sourceFile.exists()) { // skip if no optional ship list is provided
			proj.log(NLS.bind(Messages.IBMiMergeXMLShipListTask_OPTIONAL_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG, sourceFile.getAbsolutePath()), Project.MSG_ERR);
			return;
		}

		try {
			// The constructor does the whole merge. The merge list goes in as the first (temp)
			// path and the existing ship list as the second, and false selects the non-z/OS mode.
			new MergeXMLShipLists(mergeshiplistFile, shiplistFile, false);
		} catch (Exception e) {
			throw new BuildException(e.getMessage(), e);
		}

	} // execute
}
