package com.ibm.team.enterprise.buildmap.common.util;

/**
 * Plain holder for one build file's result. The constructor goes through the setters, so a
 * subclass overriding a setter also changes construction.
 */
public class ReturnCodeResource {
	private String componentName;		//Component Name
	private String projectName;			//Project Name
	private String buildPath;			//Build Path ID
	private String buildFile;			//Build File
	/**
	 * Kept as a string and may be null when no code was read.
	 */
	private String returnCode;			//Return Code (if it can be scrapped)
	
	public ReturnCodeResource(String componentName,String projectName,String buildPath,String buildFile,String returnCode) {
		
		setComponentName(componentName);		//Component Name
		setProjectName(projectName);			//Project Name
		setBuildPath(buildPath);				//Build Path ID
		setBuildFile(buildFile);				//Build File
		setReturnCode(returnCode);				//Return Code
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
