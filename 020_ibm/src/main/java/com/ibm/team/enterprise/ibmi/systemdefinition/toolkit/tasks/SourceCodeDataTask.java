/*
 * Scans only the top-level entries of a project root directory, skipping subdirectories and names
 * starting with a dot, and passes each remaining file to findMatchingRules with true. An
 * IllegalArgumentException from that matching becomes a BuildException.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractSourceCodeDataTask;

import java.io.File;

import org.apache.tools.ant.BuildException;

public class SourceCodeDataTask extends AbstractSourceCodeDataTask {

    private static final String DOT = "."; //$NON-NLS-1$

    @Override
    protected File[] processProjectRootDir(final String baseDirName) {
        File baseDir = new File(baseDirName);
        File[] files = baseDir.listFiles();
        try {
            for (File file : files) {
                // don't deal with directories or hidden files
                if (file.isDirectory() || file.getName().startsWith(DOT)) {
                    continue;
                }
                this.findMatchingRules(file, true);
            }
            // The returned array is the full listing, including the directories and dot-files
            // skipped above.
            return files;
        } catch (IllegalArgumentException e) {
            throw new BuildException(e);
        }
       
    }
    
}
