/*
 * Declares a build file as a settable set of location, identity, timestamp and property values,
 * plus several equals overloads and a dependency match check for comparing two files.
 */
package com.ibm.team.enterprise.buildmap.common;

import java.util.Map;

public interface IBuildFile extends IBuildArtifact {
	
	/**
	 * @return the file type.
	 */
	String getType();
	
	void setDataSetName(String dataSetName);	
	String getDataSetName();

	/**
	 * This overload takes an IBuildFile, so it does not override Object.equals, and calls made
	 * through equals(Object), as in hash-based collections, do not reach it.
	 */
	boolean equals(IBuildFile file);
	
	String getDataSetDefinitionUUID();
	void setDataSetDefinitionUUID(String dataSetDefinitionUUID);

	
	String getDataSetDefinitionStateUUID();
	void setDataSetDefinitionStateUUID(String dataSetDefinitionStateUUID);
	
	/**
	 * Redeclared with an IBuildFile return type and no throws clause, so callers get a typed
	 * result without casting or handling CloneNotSupportedException.
	 */
	IBuildFile clone();
	
	void setResourceName(String resourceName);
	String getResourceName();
	
	void setMemberName(String memberName);
	String getMemberName();
	
	void setModule(String module);
	String getModule();
	
	void setProjectName(String projectName);
	String getProjectName();
	
	void setComponentName(String componentName);
	String getComponentName();
	
	String getComponentUUID();
	void setComponentUUID(String componentUUID);
	
	void setPathName(String pathName);
	String getPathName();
	
	/**
	 * Stored as a long; BuildMapQueries writes it into a query as a number compared through
	 * xsd:double.
	 */
	void setTimestamp(long timeStamp);
	long getTimestamp();
	
	void setBuildFile(String buildFile);
	String getBuildFile();
	
	void setBuildPath(String buildPath);
	String getBuildPath();

	void setPromotionBuildPath(String promotionBuildPath);
	String getPromotionBuildPath();
	
	void setInputType(String inputType);
	String getInputType();
	
	void setSCMLocation(String scmLocation);
	String getSCMLocation();
	
	String getUserVariableValue(String name);
	
	/**
	 * BuildMapQueries adds an output type constraint only when this value is non-empty.
	 */
	void setOutputType(String outputType);
	String getOutputType();

	boolean equals(IBuildFile file, boolean timeStampMatch);

	public boolean equals(IBuildFile file, boolean pathMatch, boolean timeStampMatch, boolean outputTypeMatch);
	
	public String getFileUUID();
	public void setFileUUID(String resourceUUID);
	
	public String getFileStateUUID();
	void setServiceProgram(String serviceProgram);
	String getServiceProgram();
	
	void setFileStateUUID(String fileStateUUID);
	
	public String getResourceDefinitionID();
	void setResourceDefinitionID(String resourceDefinitionID);

	public String getResourceDefinitionStateID();
	void setResourceDefinitionStateID(String resourceDefinitionStateID);
	
	void setUserProperties(Map<String, String> props);
	Map<String, String> getUserProperties();
	
	boolean isUsedAsInput();
	void setUsedAsInput(boolean isUsedAsInput);
	
	String getUserPropertyValue(String name);
	
	/**
	 * Takes a flag for comparing IBMi timestamps, separate from the equals overloads.
	 */
	boolean isDependencyMatch(IBuildFile buildFile, boolean compareIbmiTimestamps);

	String getSequential();

	void setSequential(String sequential);
	
	String getDeployType();

	void setDeployType(String deployType);
}
