/*
 * Holds one row of a build-report table as five mutable strings (component, project, build path,
 * build file and return code), stored and returned exactly as given with no validation, so any of
 * them may be null or empty.
 */
package com.ibm.team.enterprise.build.common.buildreport;

/**
 * Build Report Resource abstraction containing definition of a table row.
 */
public class ReturnCodeResource {

	private String componentName;
	private String projectName;
	private String buildPath;
	private String buildFile;
	/**
	 * Kept as text rather than a number, so the value is never parsed and need not be numeric.
	 */
	private String returnCode;

	/**
	 * Each argument goes through its public setter, so a subclass that overrides a setter also
	 * handles the values passed here.
	 */
	public ReturnCodeResource(String componentName, String projectName, String buildPath, String buildFile, String returnCode) {
		setComponentName(componentName);
		setProjectName(projectName);
		setBuildPath(buildPath);
		setBuildFile(buildFile);
		setReturnCode(returnCode);
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setBuildPath(String buildPath) {
		this.buildPath = buildPath;
	}

	public String getBuildPath() {
		return buildPath;
	}

	public void setBuildFile(String buildFile) {
		this.buildFile = buildFile;
	}

	public String getBuildFile() {
		return buildFile;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnCode() {
		return returnCode;
	}
}
