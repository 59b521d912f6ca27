/*
 * Contract for one way of loading a package from a source to a target location. The caller sets
 * the locations, the project and any required build properties, then calls load; getType names the
 * method.
 */
package com.ibm.team.enterprise.deployment.ant;

import com.ibm.team.build.common.model.IBuildProperty;

import java.io.File;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public interface ILoadMethod {
	public List<String> getRequiredPropertyNames();
	public void setProperty(IBuildProperty property);
    public IBuildProperty getProperty(String propertyName);
	public void setPackageSourceLocation(File sourcePackage);
	public File getPackageSourceLocation();
	public void setPackageTargetLocation(File targetLocation);
	public File getPackageTargetLocation();
	public void load() throws BuildException;
	public String getType();
	public Project getProject();
	public void setProject(Project project);
}
