package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFileMetadataTask;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * Sets the file level metadata for system definition items in the current team repository.
 */
public class FileMetadataTask extends AbstractFileMetadataTask {
	private static final String DOT = "."; //$NON-NLS-1$

	// process only the non-hidden files directly under the project root
	@Override
	protected File[] processProjectRootDir(String projectRoot){
		// Subdirectories are not searched; only entries directly under the project root are looked
		// at.
		File projectRootDir = new File(projectRoot);
        File[] files = projectRootDir.listFiles();
        try {
			for (File file : files) {
				// skip directories and hidden files
				if (file.isDirectory() || file.getName().startsWith(DOT)) {
					continue;
				}
				findMatchingRules(file, true);
			}
		} catch (IllegalArgumentException e) {
			// Wrapped so Ant reports a build failure.
			throw new BuildException(e);
		}
		// The returned array still holds the skipped directories and hidden files.
		return files;
	}
	

}
