/*
 * Declares the read and write contract for migration step completion flags. Each step has one
 * boolean getter and one setter, and MigrationStatusInfo backs each pair with a single field.
 */
package com.ibm.team.enterprise.migration.common;

public interface IMigrationStatusInfo {
	
	public boolean isSystemDefinitionMigrationCompleted();

	public void setSystemDefinitionMigrationCompleted(boolean value);
	
	public boolean isSystemDefinitionEMFDeletionCompleted();
	
	public void setSystemDefinitionEMFDeletionCompleted(boolean value);
	
	public boolean isBuildableSubsetMigrationCompleted();

	public void setBuildableSubsetMigrationCompleted(boolean value);

	public boolean isBuildableSubsetMigrationToTeamSubsetsCompleted();

	public void setBuildableSubsetMigrationToTeamSubsetsCompleted(boolean value);
	
	public boolean isBuildableSubsetWorkItemMigrationCompleted();

	public void setBuildableSubsetWorkItemMigrationCompleted(boolean value);
	
	public boolean isPersonalBuildMapMigrationCompleted();

	public void setPersonalBuildMapMigrationCompleted(boolean value);
	
	/**
	 * The setter name has no Completed suffix, unlike its getter. Pairs are matched by flag, not
	 * by identical names.
	 */
	public boolean isFixSpecialTypeInZosTranslatorCompleted();
	
	public void setFixSpecialTypeInZosTranslator(boolean value);

	public boolean isFixingBuildMapStorageAreaCompleted();
	
	/**
	 * This setter also omits Completed, even though its getter includes it.
	 */
	public void setFixingBuildMapStorageArea(boolean value);

	/**
	 * The getter says Deleted and the setter says Deleting, but they still form one pair for the
	 * same flag.
	 */
	public boolean isDeletedMissingMainBuildMapResourcesCompleted();
	
	public void setDeletingMissingMainBuildMapResources(boolean value);

	public boolean isSetBuildMapComponentUUIDCompleted();
	
	/**
	 * The doubled Set is the setter prefix followed by the flag name SetBuildMapComponentUUID.
	 */
	public void setSetBuildMapComponentUUID(boolean value);

	public boolean isFixingStorageAreaIndexCompleted();
	
	public void setFixingStorageAreaIndexCompleted(boolean value);

	public boolean isDeletedBuildDefinitionBuildMapHistoryCompleted();

	public void setDeletedBuildDefinitionBuildMapHistoryCompleted(boolean value);

	public boolean isScanningInfrastuctureMigrationCompleted();

	public void setScanningInfrastuctureMigrationCompleted(boolean value);

	/**
	 * This getter lacks the Completed suffix that most others carry, but it still reports whether
	 * the step has completed.
	 */
	public boolean isFixingTeamzBuildMapStorageArea();

	public void setFixingTeamzBuildMapStorageArea(boolean value);

	public boolean isFixingSCDStorageAreaIndexCompleted();

	/**
	 * Like several setters above, this one has no Completed suffix, while its getter does.
	 */
	public void setFixingSCDStorageAreaIndex(boolean value);

	public boolean isJfsToEmfSystemDefinitionMigrationCompleted();

	public void setJfsToEmfSystemDefinitionMigrationCompleted(boolean value);

	public boolean isJfsToEmfSubsetMigrationCompleted();

	public void setJfsToEmfSubsetMigrationCompleted(boolean value);

	public boolean isScdQueriesMigrationCompleted();
	
	public void setScdQueriesMigrationCompleted(boolean value);

	public boolean isPackagingDeploymentMigrationCompleted();

	public void setPackagingDeploymentMigrationCompleted(boolean value);

	public boolean isEnterpriseConfigurationInitializationCompleted();

	public void setEnterpriseConfigurationInitializationCompleted(boolean value);
	
}
