/*
 * Declares the build details kept with a build map as setter and getter pairs, one pair per value,
 * with nothing beyond storing a value and reading it back. The implementation in the impl package
 * holds each value in its own field.
 */
package com.ibm.team.enterprise.internal.buildmap.common;

/** 
 * The build details for a build map.
 */

public interface IBuild {

	public void setRepositoryAddress(String repositoryAddress);

	public String getRepositoryAddress();

	public void setBuildDefinitionUUID(String buildDefinitionUUID);

	public String getBuildDefinitionUUID();

	public void setBuildResultUUID(String buildResultUUID);

	public String getBuildResultUUID();

	public void setBuildLabel(String buildLabel);

	public String getBuildLabel();

	public void setWorkspaceUUID(String workspaceUUID);

	public String getWorkspaceUUID();

	public void setSnapshot(String snapshotUUID);

	public String getSnapshot();

	public void setDatasetPrefix(String datasetPrefix);

	public void setResourcePrefix(String resourcePrefix);

	public String getDatasetPrefix();

	/**
	 * Returns the value given to setResourcePrefix; callers must use this name, as there is no
	 * getResourcePrefix here.
	 */
	public String getResourcetPrefix();

	public void setLoadDirectory(String loadDirectory);

	public String getLoadDirectory();

	
	/**
	 * @param sourceBuildMapSlug
	 */

	void setSourceBuildMapSlug(String sourceBuildMapSlug);
	
	public String getSourceBuildMapSlug();

	/**
	 * The value passed here is the one that getPromotionResultUUID returns.
	 */
	public void setPromotionResultUUID(String storageBuildResultUUID);
	
	public String getPromotionResultUUID();

	public void setWorkItems(String[] strings);

	public String[] getWorkItems();
	
	void setLanguageDefinitionUuid(String languageDefinitionUuid);

	String getLanguageDefinitionUuid();

	void setLanguageDefinitionName(String languageDefinitionName);

	String getLanguageDefinitionName();

    void setLanguageDefinitionStateId(String languageDefinitionStateId);

    String getLanguageDefinitionStateId();

}
