/*
 * Declares one build map: its build context, input and output sets and parser outputs, flags for
 * personal, rebuild, promotion and migrated maps, and a text storage representation selected by
 * XmlType.
 */
package com.ibm.team.enterprise.buildmap.common;

import java.util.Map;
import java.util.Set;

public interface IBuildMap {
	
	/**
	 * XmlType adds BUILD and FULL to the three kinds in FileType, so it selects serializations
	 * that FileType cannot name.
	 */
	public enum XmlType {INPUTS, OUTPUTS, PARSER_OUTPUTS, BUILD, FULL};
	public enum FileType {INPUTS, OUTPUTS, PARSER_OUTPUTS};
	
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
	String getDatasetPrefix();
	
	void setResourcePrefix(String resourcePrefix);
	String getResourcePrefix();
	
	/**
	 * Fetch destination has a setter but no getter in this interface.
	 */
	void setFetchDestination(String fetchDestination);
	
	void setLoadDirectory(String loadDirectory);
	String getLoadDirectory();
	
	String getStorageRepresentation();
	
	String getStorageRepresentation(XmlType type);
	
	String getStorageRepresentation(XmlType type, Map<String, String> attributes);
	
	String getSlug();
	
	IBuild getBuild();

	Set<IInput> getInputs();
	
	Set<IOutput> getOutputs();
	
	void setUri(String uri);
	String getUri();
	
	void setBuildableFile(String buildableFile);
	String getBuildableFile();
	
	/**
	 * Parser outputs are typed as Object, matching the Object returned by the internal service's
	 * parser output getters.
	 */
	void setParserOutputs(Object outputs);
	Object getParserOutputs();

	
	boolean isPersonalBuild();
	void setPersonalBuild(boolean flag);
	
	boolean isRebuild();
	void setRebuild(boolean rebuild);
	
	void setSourceBuildMapSlug(String sourceBuildMapSlug);
	String getSourceBuildMapSlug();

	boolean isTemporaryForPromotion();
	void setTemporaryForPromotion(boolean isForPromotion);
	
	void setPromotionResultUUID(String promotionResultUUID);
	String getPromotionResultUUID();
	
	void setWorkItems(String[] workItems);
	String[] getWorkItems();
	
	void setMigrated(boolean migrated);
	boolean isMigrated();
}
