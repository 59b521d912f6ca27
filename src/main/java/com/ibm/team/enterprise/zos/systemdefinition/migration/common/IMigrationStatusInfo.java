/*
 * Holds one completion flag per migration or repair step, each read with an is method and written
 * with a set method. This lets a caller record which steps have finished.
 * ISystemDefinitionMigrationService reads and saves such an object per context space.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

public interface IMigrationStatusInfo {
	
	public boolean isSystemDefinitionMigrationCompleted();

	public void setSystemDefinitionMigrationCompleted(boolean completed);
	
	public boolean isSystemDefinitionEMFDeletionCompleted();

	public void setSystemDefinitionEMFDeletionCompleted(boolean completed);
	
	
	public boolean isBuildableSubsetMigrationCompleted();

	public void setBuildableSubsetMigrationCompleted(boolean completed);
	
	
	public boolean isBuildableSubsetMigrationToTeamSubsetsCompleted();

	public void setBuildableSubsetMigrationToTeamSubsetsCompleted(boolean completed);
	
	
	public boolean isBuildableSubsetWorkItemMigrationCompleted();

	public void setBuildableSubsetWorkItemMigrationCompleted(boolean completed);
	
	
	public boolean isPersonalBuildMapMigrationCompleted();
	
	public void setPersonalBuildMapMigrationCompleted(boolean completed);
	
	
	/**
	 * The setter for this flag has no Completed suffix, but it takes the same completion state.
	 */
	public boolean isFixSpecialTypeInZosTranslatorCompleted();

	public void setFixSpecialTypeInZosTranslator(boolean completed);
	

	/**
	 * The setters for this flag and the next two also drop the Completed suffix.
	 */
	public boolean isFixingBuildMapStorageAreaCompleted();
	
	public void setFixingBuildMapStorageArea(boolean completed);
	

	public boolean isDeletedMissingMainBuildMapResourcesCompleted();
	
	public void setDeletingMissingMainBuildMapResources(boolean completed);
	

	public boolean isSetBuildMapComponentUUIDCompleted();
	
	public void setSetBuildMapComponentUUID(boolean completed);
	

	public boolean isFixingStorageAreaIndexCompleted();
	
	public void setFixingStorageAreaIndexCompleted(boolean completed);

	public boolean isDeletedBuildDefinitionBuildMapHistoryCompleted();
	
	public void setDeletedBuildDefinitionBuildMapHistoryCompleted(boolean completed);
	
	public boolean isScanningInfrastuctureMigrationCompleted();
	
	public void setScanningInfrastuctureMigrationCompleted(boolean completed);
	
	/**
	 * The setter for this flag lacks the Completed suffix as well.
	 */
	public boolean isFixingSCDStorageAreaIndexCompleted();
	
	public void setFixingSCDStorageAreaIndex(boolean completed);
	
	/**
	 * Neither this getter nor its setter carries the Completed suffix, though the pair follows the
	 * same boolean pattern.
	 */
	public boolean isFixingTeamzBuildMapStorageArea();
	
	public void setFixingTeamzBuildMapStorageArea(boolean completed);
}
