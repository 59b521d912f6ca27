/*
 * Declares a mutable record of the context of one build, where each value is set and read through
 * a paired setter and getter, mostly as strings.
 */
package com.ibm.team.enterprise.buildmap.common;

public interface IBuild {
	
	void setRepositoryAddress(String repo);
	String getRepositoryAddress();

	void setBuildDefinitionUUID(String buildDefinitionItemId);
	String getBuildDefinitionUUID();
	
	void setBuildResultUUID(String buildResultItemId);
	String getBuildResultUUID();
	
	void setBuildLabel(String buildLabel);
	String getBuildLabel();
	
	void setWorkspaceUUID(String workspaceUUID);
	String getWorkspaceUUID();
	
	void setSnapshot(String snapshot);
	String getSnapshot();

	void setDatasetPrefix(String datasetPrefix);
		
	/**
	 * The parameter is named datasetPrefix, but the value pairs with getResourcetPrefix below,
	 * which callers must use with that spelling.
	 */
	void setResourcePrefix(String datasetPrefix);

	String getDatasetPrefix();
	
	String getResourcetPrefix();
	
	void setLoadDirectory(String loadDirectory);
	String getLoadDirectory();
	
	void setSourceBuildMapSlug(String sourceBuildMapSlug);
	String getSourceBuildMapSlug();
	
	void setPromotionResultUUID(String promotionResultUUID);
	String getPromotionResultUUID();
	
	/**
	 * Work items are passed as a String array rather than a collection.
	 */
	void setWorkItems(String[] workItems);
	String[] getWorkItems();
	
	void setLanguageDefinitionUuid(String languageDefinitionUuid);
	String getLanguageDefinitionUuid();
	
	void setLanguageDefinitionName(String languageDefinitionName);
	String getLanguageDefinitionName();
	
	void setLanguageDefinitionStateId(String languageDefinitionStateId);
	String getLanguageDefinitionStateId();
	
}
