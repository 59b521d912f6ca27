/*
 * Holds the details of one build file: its component and project, SCM location, build path and
 * file name, a build-map link, and the set of output models it produced. Every field is read and
 * written through a plain getter and setter, with no checks.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import java.util.Set;

public class BuildMapLinkResource {

	private String componentName;
	private String projectName;
	private String scmLocation;
	private String buildPath;
	private String buildFile;
	private String buildMapLink;
	private Set<BuildFileXMLModel> outputs;
		
	/**
	 * Each argument goes through its setter rather than a direct field write, so construction and
	 * later updates store values alike; nulls are kept.
	 */
	public BuildMapLinkResource(String componentName, String projectName, String scmLocation, String buildPath, String buildFile, String buildMapLink, Set<BuildFileXMLModel> outputs) {
		this.setComponentName(componentName);
		this.setProjectName(projectName);
		this.setScmLocation(scmLocation);
		this.setBuildPath(buildPath);
		this.setBuildFile(buildFile);
		this.setBuildMapLink(buildMapLink);
		this.setOutputs(outputs);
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

	public void setScmLocation(String scmLocation) {
		this.scmLocation = scmLocation;
	}

	public String getScmLocation() {
		return scmLocation;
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

	public void setBuildMapLink(String buildMapLink) {
		this.buildMapLink = buildMapLink;
	}

	public String getBuildMapLink() {
		return buildMapLink;
	}

	/**
	 * Keeps the caller's set itself, so later changes to that set show through getOutputs.
	 */
	public void setOutputs(Set<BuildFileXMLModel> outputs) {
		this.outputs = outputs;
	}

	public Set<BuildFileXMLModel> getOutputs() {
		return outputs;
	}
}
