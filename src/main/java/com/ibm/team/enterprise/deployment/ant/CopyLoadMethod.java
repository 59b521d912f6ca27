/*
 * Load method that copies the top-level files of the package source directory into the target
 * directory using Ant's Copy task, logging each file under the task name "Copy". It needs no extra
 * build properties, so its property methods return null or do nothing.
 */
package com.ibm.team.enterprise.deployment.ant;

import com.ibm.team.build.common.model.IBuildProperty;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

public class CopyLoadMethod implements ILoadMethod {

	private Project project;
	private File packageTargetLocation;
	private File packageSourceLocation;
	
	public void load() throws BuildException {
		// Copy files to the target location
		Copy cpy = new Copy();
		cpy.setTodir(packageTargetLocation);
	    FileSet fs = new FileSet();
	    fs.setDir(packageSourceLocation);
	    // The single-star pattern matches only files directly inside the source directory; files
	    // in subdirectories are not copied.
	    fs.setIncludes("*");
	    cpy.setProject(this.project);
	    cpy.addFileset(fs);
        cpy.setVerbose(true);
        cpy.setTaskName(this.getType());
	    cpy.execute();	    

	}

	public File getPackageTargetLocation() {
		return packageTargetLocation;
	}

	public void setPackageTargetLocation(File packageTargetLocation) {
		this.packageTargetLocation = packageTargetLocation;
	}

    public File getPackageSourceLocation() {
        return packageSourceLocation;
    }

    public void setPackageSourceLocation(File packageSourceLocation) {
        this.packageSourceLocation = packageSourceLocation;
    }

    public IBuildProperty getProperty(String propertyName) {
        return null;
    }

    /**
     * Null tells LoadPackageTask to skip the required-property lookup entirely.
     */
    public List<String> getRequiredPropertyNames() {
       return null;
    }

    public void setProperty(IBuildProperty property) {
    }

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/**
	 * LoadMethodFactory registers this method under this string, so LoadPackageTask must be given
	 * exactly "Copy" to select it.
	 */
	public String getType() {
		return "Copy";
	}

}
