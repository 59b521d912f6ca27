/*
 * Holds twenty independent boolean flags, each recording whether one migration or repair step has
 * been marked completed, and exposes them through the getter and setter pairs of
 * IMigrationStatusInfo. Every flag starts false and changes only through its own setter. No getter
 * or setter touches more than one flag, so callers need no particular order of calls.
 * MigrationStatusInfoParser builds an instance from stored JSON text and writes one back out, and
 * that is how these flags are loaded and saved.
 */
package com.ibm.team.enterprise.internal.migration.common;

import com.ibm.team.enterprise.migration.common.IMigrationStatusInfo;

public class MigrationStatusInfo implements IMigrationStatusInfo {
	/**
	 * Field initializers set every flag to false. A flag keeps that value when the stored content
	 * has no key for it.
	 */
	private boolean systemDefinitionMigrationCompleted = false;
	private boolean systemDefinitionEMFDeletionCompleted = false;
	private boolean buildableSubsetMigrationCompleted = false;
	private boolean buildableSubsetMigrationToTeamSubsetsCompleted = false;
	private boolean buildableSubsetWorkItemMigrationCompleted = false;
	/**
	 * MigrationStatusInfoParser.parseContent sets this flag to true whatever the stored content
	 * says. It does the same for five others: the build-map storage area, Teamz storage area,
	 * missing build-map resources, component UUID and build-definition history flags.
	 */
	private boolean personalBuildMapMigrationCompleted = false;
	private boolean fixSpecialTypeInZosTranslatorCompleted = false;
	private boolean fixingBuildMapStorageAreaCompleted = false;
	private boolean deletingMissingBuildMapResourcesCompleted = false;
	private boolean setBuildMapComponentUUIDCompleted = false;
	private boolean fixingStorageAreaIndexCompleted = false;
	private boolean fixingTeamzBuildMapStorageAreaCompleted = false;
	private boolean deletedBuildDefinitionBuildMapHistoryCompleted = false;
	private boolean scanningInfrastuctureMigrationCompleted = false;
	private boolean fixingSCDStorageAreaIndexCompleted = false;
	private boolean jfsToEmfSystemDefinitionMigrationCompleted = false;
	private boolean jfsToEmfSubsetMigrationCompleted = false;
	private boolean scdQueriesMigrationCompleted = false;
	private boolean packagingDeploymentMigrationCompleted = false;
	private boolean enterpriseConfigurationInitializationCompleted = false;

	/**
	 * Reassigns six flags to the false they already got from their initializers, so a new instance
	 * reports every step as not completed.
	 */
	public MigrationStatusInfo() {
		this.fixingTeamzBuildMapStorageAreaCompleted = false;
		this.fixingSCDStorageAreaIndexCompleted = false;
		this.jfsToEmfSystemDefinitionMigrationCompleted = false;
		this.jfsToEmfSubsetMigrationCompleted = false;
		this.scdQueriesMigrationCompleted = false;
		this.enterpriseConfigurationInitializationCompleted = false;
	}

	/**
	 * Each getter returns its field as it stands, and each setter overwrites its field without any
	 * check. A flag can therefore be reset from true back to false.
	 */
	public boolean isSystemDefinitionMigrationCompleted() {
		return this.systemDefinitionMigrationCompleted;
	}

	public void setSystemDefinitionMigrationCompleted(boolean value) {
		this.systemDefinitionMigrationCompleted = value;
	}

	public boolean isBuildableSubsetMigrationCompleted() {
		return this.buildableSubsetMigrationCompleted;
	}

	public void setBuildableSubsetMigrationCompleted(boolean value) {
		this.buildableSubsetMigrationCompleted = value;
	}

	public boolean isBuildableSubsetWorkItemMigrationCompleted() {
		return this.buildableSubsetWorkItemMigrationCompleted;
	}

	public void setBuildableSubsetWorkItemMigrationCompleted(boolean value) {
		this.buildableSubsetWorkItemMigrationCompleted = value;
	}

	public boolean isPersonalBuildMapMigrationCompleted() {
		return this.personalBuildMapMigrationCompleted;
	}

	public void setPersonalBuildMapMigrationCompleted(boolean value) {
		this.personalBuildMapMigrationCompleted = value;
	}

	@Override
	public boolean isBuildableSubsetMigrationToTeamSubsetsCompleted() {
		return this.buildableSubsetMigrationToTeamSubsetsCompleted;
	}

	@Override
	public void setBuildableSubsetMigrationToTeamSubsetsCompleted(boolean value) {
		this.buildableSubsetMigrationToTeamSubsetsCompleted = value;
	}

	@Override
	public boolean isFixSpecialTypeInZosTranslatorCompleted() {
		return this.fixSpecialTypeInZosTranslatorCompleted;
	}

	/**
	 * The setter name drops the Completed suffix that its getter has, but both use the same
	 * fixSpecialTypeInZosTranslatorCompleted field.
	 */
	@Override
	public void setFixSpecialTypeInZosTranslator(boolean value) {
		this.fixSpecialTypeInZosTranslatorCompleted = value;
	}

	@Override
	public boolean isSystemDefinitionEMFDeletionCompleted() {
		return this.systemDefinitionEMFDeletionCompleted;
	}

	@Override
	public void setSystemDefinitionEMFDeletionCompleted(boolean value) {
		this.systemDefinitionEMFDeletionCompleted = value;
	}

	@Override
	public boolean isFixingBuildMapStorageAreaCompleted() {
		return fixingBuildMapStorageAreaCompleted;
	}

	/**
	 * The setter name has no Completed suffix, yet it writes the field that
	 * isFixingBuildMapStorageAreaCompleted returns.
	 */
	@Override
	public void setFixingBuildMapStorageArea(boolean value) {
		this.fixingBuildMapStorageAreaCompleted = value;
	}

	/**
	 * The getter and setter names differ (Deleted versus Deleting), yet both read and write
	 * deletingMissingBuildMapResourcesCompleted.
	 */
	@Override
	public boolean isDeletedMissingMainBuildMapResourcesCompleted() {
		return deletingMissingBuildMapResourcesCompleted;
	}

	@Override
	public void setDeletingMissingMainBuildMapResources(boolean value) {
		this.deletingMissingBuildMapResourcesCompleted = value;

	}

	@Override
	public boolean isSetBuildMapComponentUUIDCompleted() {
		return setBuildMapComponentUUIDCompleted;
	}

	/**
	 * The doubled Set is the setter prefix followed by the flag name. The method writes
	 * setBuildMapComponentUUIDCompleted, which is the value isSetBuildMapComponentUUIDCompleted
	 * returns.
	 */
	@Override
	public void setSetBuildMapComponentUUID(boolean value) {
		this.setBuildMapComponentUUIDCompleted = value;
	}

	@Override
	public boolean isFixingStorageAreaIndexCompleted() {
		return fixingStorageAreaIndexCompleted;
	}

	@Override
	public void setFixingStorageAreaIndexCompleted(boolean value) {
		this.fixingStorageAreaIndexCompleted = value;
	}
	
	@Override
	public boolean isDeletedBuildDefinitionBuildMapHistoryCompleted(){
		return this.deletedBuildDefinitionBuildMapHistoryCompleted;
	}

	@Override
	public void setDeletedBuildDefinitionBuildMapHistoryCompleted(boolean value) {
		this.deletedBuildDefinitionBuildMapHistoryCompleted = value;
	}

	@Override
	public boolean isScanningInfrastuctureMigrationCompleted() {
		return scanningInfrastuctureMigrationCompleted;
	}

	@Override
	public void setScanningInfrastuctureMigrationCompleted(boolean value) {
		this.scanningInfrastuctureMigrationCompleted = value;
	}

	/**
	 * Unlike most getters here, this name has no Completed suffix, but it still returns the
	 * completion flag fixingTeamzBuildMapStorageAreaCompleted.
	 */
	@Override
	public boolean isFixingTeamzBuildMapStorageArea() {
		return this.fixingTeamzBuildMapStorageAreaCompleted;
	}

	@Override
	public void setFixingTeamzBuildMapStorageArea(boolean value) {
		this.fixingTeamzBuildMapStorageAreaCompleted = value;
	}

	@Override
	public boolean isFixingSCDStorageAreaIndexCompleted() {
		return this.fixingSCDStorageAreaIndexCompleted;
	}

	/**
	 * Like its Teamz counterpart, this setter omits the Completed suffix that its getter carries.
	 */
	@Override
	public void setFixingSCDStorageAreaIndex(boolean value) {
		this.fixingSCDStorageAreaIndexCompleted = value;
	}

	@Override
	public boolean isJfsToEmfSystemDefinitionMigrationCompleted() {
		return this.jfsToEmfSystemDefinitionMigrationCompleted;
	}

	@Override
	public void setJfsToEmfSystemDefinitionMigrationCompleted(boolean value) {
		this.jfsToEmfSystemDefinitionMigrationCompleted = value;
	}

	@Override
	public boolean isJfsToEmfSubsetMigrationCompleted() {
		return this.jfsToEmfSubsetMigrationCompleted;
	}

	@Override
	public void setJfsToEmfSubsetMigrationCompleted(boolean value) {
		this.jfsToEmfSubsetMigrationCompleted = value;
	}

	@Override
	public boolean isScdQueriesMigrationCompleted() {
		return this.scdQueriesMigrationCompleted;
	}

	@Override
	public void setScdQueriesMigrationCompleted(boolean value) {
		this.scdQueriesMigrationCompleted = value;
	}

	@Override
	public boolean isPackagingDeploymentMigrationCompleted() {
		return this.packagingDeploymentMigrationCompleted;
	}

	@Override
	public void setPackagingDeploymentMigrationCompleted(boolean value) {
		this.packagingDeploymentMigrationCompleted = value;
	}

	@Override
	public boolean isEnterpriseConfigurationInitializationCompleted() {
		return this.enterpriseConfigurationInitializationCompleted;
	}

	@Override
	public void setEnterpriseConfigurationInitializationCompleted(boolean value) {
		this.enterpriseConfigurationInitializationCompleted = value;
	}

}
