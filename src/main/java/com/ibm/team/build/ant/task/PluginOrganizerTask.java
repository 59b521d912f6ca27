package com.ibm.team.build.ant.task;

import com.ibm.team.build.internal.ant.AntMessages;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * An Ant task to arrange plug-ins and features in their correct locations.
 * </p>
 * The target directory is populated in the following way:
 * <ul>
 * 	<li>All directories which contain a feature are moved to: &lt;targetDirectory&gt;/features</li>
 * <li>All directories which contain plug-ins are moved to: &lt;targetDirectory&gt;/plugins</ul>
 * The following parameters are required:
 * <ul>
 * <li>sourceDirectory</li>
 * <li>targetDirectory</li>
 * </ul>
 * 
 * @category Configuration Tasks
 */
public class PluginOrganizerTask extends Task {
    /**
     * Location of the flat directory of Eclipse projects.
     * @category Ant Parameter
     */
    public static final String SOURCE_DIRECTORY = "sourceDirectory"; //$NON-NLS-1$
    /**
     * Target location, populated with plug-ins and features.
     * @category Ant Parameter
     */
    public static final String TARGET_DIRECTORY = "targetDirectory"; //$NON-NLS-1$
    
    private File fSourceDirectory;
    private File fTargetDirectory;

    /**
     * sourceDirectory and targetDirectory are both required, and the source must be an existing
     * directory. The target does not need to exist; the plugins and features folders are created
     * under it.
     */
    public void execute() throws BuildException {
        if (fSourceDirectory == null) {
            throw new BuildException(AntMessages.PluginOrganizerTask_SOURCE_DIRECTORY_REQUIRED);
        }

        if (fTargetDirectory == null) {
            throw new BuildException(AntMessages.PluginOrganizerTask_TARGET_DIRECTORY_REQUIRED);
        }

        if (!fSourceDirectory.exists()) {
            throw new BuildException(NLS.bind(AntMessages.PluginOrganizerTask_SOURCE_DIRECTORY_MISSING, fSourceDirectory.getAbsolutePath()));
        }

        if (!fSourceDirectory.isDirectory()) {
            throw new BuildException(NLS.bind(AntMessages.PluginOrganizerTask_SOURCE_DIRECTORY_NOT_A_DIRECTORY, fSourceDirectory.getAbsolutePath()));
        }

        File pluginsDir = new File(fTargetDirectory, "plugins"); //$NON-NLS-1$
        File featuresDir = new File(fTargetDirectory, "features"); //$NON-NLS-1$

        // Both folders are created up front, even when nothing ends up being moved.
        pluginsDir.mkdirs();
        featuresDir.mkdirs();

        // Only the immediate subdirectories of the source are considered. Plain files and nested
        // directories stay where they are.
        File[] directoriesToMove = fSourceDirectory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });

        for (File directory: directoriesToMove) {
        	moveDirectory(directory, pluginsDir, featuresDir);
        }
    }

    private void moveDirectory(File directory, File pluginsDir, File featuresDir) {
        // Feature detection comes first, so a directory holding both feature.xml and plugin.xml
        // goes to features. A directory matching neither stays in the source.
        if (isFeature(directory)) {
        	// The move is a rename that keeps the directory name, for example <source>/myfeature
        	// becomes <target>/features/myfeature.
        	directory.renameTo(new File(featuresDir, directory.getName()));
        } else if (isPlugin(directory)) {
        	directory.renameTo(new File(pluginsDir, directory.getName()));
        }
    }

    /**
     * True only if feature.xml sits directly in the directory, matched ignoring case. If listFiles
     * returns null, the directory is treated as not a feature.
     */
    private boolean isFeature(File directory) {
    	File[] featureFiles = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.equalsIgnoreCase("feature.xml")) //$NON-NLS-1$
                    return true;
                return false;
            }
        });

        if (featureFiles == null || featureFiles.length == 0)
            return false;

        return true;
    }

    /**
     * A plug-in has plugin.xml at its top level or a META-INF/MANIFEST.MF. All names are matched
     * ignoring case.
     */
    private boolean isPlugin(File directory) {
        File[] pluginFiles = directory.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.equalsIgnoreCase("plugin.xml")) //$NON-NLS-1$
                    return true;
                return false;
            }
        });

        if (pluginFiles != null && pluginFiles.length > 0) {
        	return true;
        }

        File[] metaInfDirectory = directory.listFiles(new FileFilter() {
        	
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().equalsIgnoreCase("META-INF")) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }
        });
        if (metaInfDirectory == null || metaInfDirectory.length <= 0)
        	return false;

        // Only the first META-INF directory returned is checked for a manifest.
        File[] manifestFiles = metaInfDirectory[0].listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.equalsIgnoreCase("manifest.mf")) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }
        });

        return manifestFiles != null && manifestFiles.length > 0;
    }
    
    /**
     * Location of the flat directory of Eclipse projects.
     * @category Ant Parameter
     */
    public void setSourceDirectory(File sourceDirectory) {
        this.fSourceDirectory = sourceDirectory;
    }

    /**
     * Target location, populated with plug-ins and features.
     * @category Ant Parameter
     */
    public void setTargetDirectory(File targetDirectory) {
        this.fTargetDirectory = targetDirectory;
    }

}
