/*
 * Holds the build details of a build map as plain mutable fields, one per IBuild value. Every
 * setter stores its argument as given and every getter returns that field, so a value reads back
 * as null until its setter runs. No setter checks or converts its input. The class is
 * package-private, so only code in this package can create instances.
 */
package com.ibm.team.enterprise.internal.buildmap.common.impl;

import com.ibm.team.enterprise.internal.buildmap.common.IBuild;

class Build implements IBuild{
	
	private String fBuildDefinitionUUID;

	private String fBuildLabel;

	private String fBuildResultUUID;

	/**
	 * These are two separate values declared together; the resource prefix is read back through
	 * getResourcetPrefix.
	 */
	private String fDatasetPrefix, fResourcePrefix;

	private String fLoadDirectory;

	private String fRepositoryAddress;

	private String fSnapshot;

	private String fWorkspaceUUID;
	
	private String fSourceBuildMapSlug;
	
	private String fPromotionResultUUID;

	private String[] fWorkItems;
	
	private String languageDefinitionUuid;
	
	private String languageDefinitionName;
	
	private String languageDefinitionStateId;
	
	@Override
	public String getBuildDefinitionUUID() {
		return fBuildDefinitionUUID;
	}

	@Override
	public String getBuildLabel() {
		return this.fBuildLabel;
	}

	@Override
	public String getBuildResultUUID() {
		return fBuildResultUUID;
	}

	@Override
	public String getDatasetPrefix() {
		return fDatasetPrefix;
	}

	/**
	 * Returns the value stored by setResourcePrefix; the interface spells this getter with the
	 * extra t, so renaming it here alone would break the override.
	 */
	@Override
	public String getResourcetPrefix() {
		return fResourcePrefix;
	}

	@Override
	public String getLoadDirectory() {
		return fLoadDirectory;
	}

	@Override
	public String getRepositoryAddress() {
		return fRepositoryAddress;
	}

	@Override
	public String getSnapshot() {
		return fSnapshot;
	}

	@Override
	public String getWorkspaceUUID() {
		return fWorkspaceUUID;
	}

	@Override
	public void setBuildDefinitionUUID(String buildDefinitionUUID) {
		this.fBuildDefinitionUUID = buildDefinitionUUID;		
	}

	@Override
	public void setBuildLabel(String buildLabel) {
		this.fBuildLabel = buildLabel;

	}

	@Override
	public void setBuildResultUUID(String buildResultUUID) {
		this.fBuildResultUUID = buildResultUUID;

	}

	@Override
	public void setDatasetPrefix(String datasetPrefix) {
		this.fDatasetPrefix = datasetPrefix;
	}

	@Override
	public void setResourcePrefix(String resourcePrefix) {
		this.fResourcePrefix = resourcePrefix;	
	}

	@Override
	public void setLoadDirectory(String loadDirectory) {
		this.fLoadDirectory = loadDirectory;
	}

	@Override
	public void setRepositoryAddress(String repositoryAddress) {
		this.fRepositoryAddress = repositoryAddress;
	}

	@Override
	public void setSnapshot(String snapshot) {
		this.fSnapshot = snapshot;
	}

	@Override
	public void setWorkspaceUUID(String workspaceUUID) {
		this.fWorkspaceUUID = workspaceUUID;
	}

	@Override
	public String getSourceBuildMapSlug() {
		return fSourceBuildMapSlug;
	}


	/**
	 * The slug is stored as given, with no check that it names an existing build map.
	 */
	@Override
	public void setSourceBuildMapSlug(String buildMapSlug) {
		this.fSourceBuildMapSlug = buildMapSlug;

	}
	
	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array, or to the one
	 * getWorkItems returns, change the stored work items. A null argument is stored as given.
	 */
	@Override
	public void setWorkItems(String[] fWorkItems) {
		this.fWorkItems = fWorkItems;

	}

	@Override
	public String[] getWorkItems() {
		return fWorkItems;
	}

	@Override
	public String getLanguageDefinitionUuid() {
		return languageDefinitionUuid;
	}

	@Override
	public void setLanguageDefinitionUuid(String languageDefinitionUuid) {
		this.languageDefinitionUuid = languageDefinitionUuid;

	}

	@Override
	public String getLanguageDefinitionName() {
		return languageDefinitionName;
	}

	@Override
	public void setLanguageDefinitionName(String languageDefinitionName) {
		this.languageDefinitionName = languageDefinitionName;

	}
	
	@Override
	public String getLanguageDefinitionStateId() {
		return languageDefinitionStateId;
	}

	@Override
	public void setLanguageDefinitionStateId(String languageDefinitionStateId) {
		this.languageDefinitionStateId = languageDefinitionStateId;

	}

	/**
	 * The interface names this parameter storageBuildResultUUID; whatever is passed here is what
	 * getPromotionResultUUID returns.
	 */
	@Override
	public void setPromotionResultUUID(String promotionResultUUID) {
		this.fPromotionResultUUID = promotionResultUUID;
	}

	@Override
	public String getPromotionResultUUID() {
		return fPromotionResultUUID;
	}
	
	

}
