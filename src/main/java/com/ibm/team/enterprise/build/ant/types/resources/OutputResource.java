package com.ibm.team.enterprise.build.ant.types.resources;

import org.apache.tools.ant.types.Resource;

/**
 * Defines a resource with ant attributes. Extends {@link Resource} by
 * adding ANT attributes.
 *
 */
public class OutputResource extends Resource {

	private String buildPath;
	private String buildFile;
	private String resourceDefinitionId;
	private String resourceDefinitionStateId;
	private String outputType;
	/**
	 * Unset, this stays false. All String attributes above stay null until their setter runs, and
	 * the getters pass that null on.
	 */
	private boolean prefix;
	private String ifProperty;
	private String sequential;
	private String deployType;

	/**
	 * Defaults to true, so every output resource also counts as a build input until
	 * setUsedAsInput(false) is called.
	 */
	private boolean usedAsInput = true;

	/**
	 * Defaults to false, so a resource is treated as holding PDS members until setHFS(true) is
	 * called.
	 */
	private boolean hfs = false;

	public OutputResource() {
		super();
	}

	public String getSequential() {
		return sequential;
	}

	public void setSequential(String sequential) {
		this.sequential = sequential;
	}

	/**
	 * @return Returns the deployType.
	 */
	public String getDeployType() {
		return deployType;
	}

	/**
	 * @param deployType
	 *            The deployType to set.
	 */
	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	/**
	 * @return the buildPath
	 */
	public final String getBuildPath() {
		return buildPath;
	}

	/**
	 * @param buildPath
	 *            the buildPath to set
	 */
	public final void setBuildPath(String buildPath) {
		this.buildPath = buildPath;
	}

	/**
	 * @return the buildFile
	 */
	public final String getBuildFile() {
		return buildFile;
	}

	/**
	 * @param buildFile
	 *            the buildFile to set
	 */
	public final void setBuildFile(String buildFile) {
		this.buildFile = buildFile;
	}

	public String getResourceDefinitionId() {
		return resourceDefinitionId;
	}

	public void setResourceDefinitionId(String resourceDefinitionId) {
		this.resourceDefinitionId = resourceDefinitionId;
	}

	public String getResourceDefinitionStateId() {
		return resourceDefinitionStateId;
	}

	public void setResourceDefinitionStateId(String resourceDefinitionStateId) {
		this.resourceDefinitionStateId = resourceDefinitionStateId;
	}

	/**
	 * @return outputType for build definition
	 */
	public String getOutputType() {
		return outputType;
	}

	/**
	 * @param outputType
	 *            for build definition
	 */
	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	/**
	 * @return true if it is a prefix
	 */
	public boolean isPrefix() {
		return prefix;
	}

	/**
	 * @param prefix
	 */
	public void setPrefix(boolean prefix) {
		this.prefix = prefix;
	}

	/**
	 * @return Returns the ifProperty.
	 */
	public String getIf() {
		// Returns the value stored by setIf, or null when no "if" attribute was given.
		return ifProperty;
	}

	/**
	 * @param ifProperty
	 *            The ifProperty to set.
	 */
	public void setIf(String ifProperty) {
		// Named setIf rather than setIfProperty so that Ant introspection exposes it as the "if"
		// attribute, since "if" cannot be a Java identifier.
		this.ifProperty = ifProperty;
	}

	/**
	 * Returns <code>true</code> if the resource is used as an input to the build.
	 *
	 * @return <code>true</code> if the resource is used as an input to the build.
	 */
	public boolean isUsedAsInput() {
		return usedAsInput;
	}

	/**
	 * Sets if the resource is used as an input to the build.
	 *
	 * @param usedAsInput if the resource is used as an input to the build.
	 */
	public void setUsedAsInput(boolean usedAsInput) {
		this.usedAsInput = usedAsInput;
	}

	/**
	 * Sets if the resource contains HFS objects (non-PDS).
	 * @param hfs
	 */
	public void setHFS(boolean hfs) {
		this.hfs = hfs;
	}

	/**
	 * Returns <code>true</code> if resource contains HFS objects (non-PDS)
	 * @return <code>true</code> if resource contains HFS objects (non-PDS)
	 */
	public boolean isHFS() {
		return hfs;
	}

} // OutputResource
