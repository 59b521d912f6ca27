/*
 * Records which migration steps have finished, with one boolean flag per step exposed through a
 * getter and setter pair declared by IMigrationStatusInfo. Every flag starts false and changes
 * only when its own setter is called. No flag reads or updates another, and the class checks no
 * values and enforces no order among steps. Callers decide when a step counts as done, and passing
 * false to a setter clears that step's flag again.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common.impl;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;

public class MigrationStatusInfo implements IMigrationStatusInfo {
	/**
	 * Each field backs exactly one is/set pair. Several accessor names drift from their field's
	 * name, so pair accessors by the field they touch, not by their spelling.
	 */
	private boolean systemDefinitionMigrationCompleted = false;
	private boolean systemDefinitionEMFDeletionCompleted = false;
	private boolean buildableSubsetMigrationCompleted = false;
	private boolean buildableSubsetMigrationToTeamSubsetsCompleted = false;
	private boolean buildableSubsetWorkItemMigrationCompleted = false;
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
	
	/**
	 * Every field already starts false from its initializer, so the two assignments here leave the
	 * state unchanged. A new instance reports every step as not completed.
	 */
	public MigrationStatusInfo() {
		super();
		
		fixingTeamzBuildMapStorageAreaCompleted = false;
		fixingSCDStorageAreaIndexCompleted = false;
	}
	
	@Override
	public boolean isSystemDefinitionMigrationCompleted() {
		return systemDefinitionMigrationCompleted;
	}

	@Override
	public void setSystemDefinitionMigrationCompleted(boolean value) {
		systemDefinitionMigrationCompleted = value;
	}

	@Override
	public boolean isBuildableSubsetMigrationCompleted() {
		return buildableSubsetMigrationCompleted;
	}

	@Override
	public void setBuildableSubsetMigrationCompleted(boolean value) {
		buildableSubsetMigrationCompleted = value;
	}

	@Override
	public boolean isBuildableSubsetWorkItemMigrationCompleted() {
		return buildableSubsetWorkItemMigrationCompleted;
	}

	@Override
	public void setBuildableSubsetWorkItemMigrationCompleted(boolean value) {
		buildableSubsetWorkItemMigrationCompleted = value;
	}

	@Override
	public boolean isPersonalBuildMapMigrationCompleted() {
		return personalBuildMapMigrationCompleted;
	}

	@Override
	public void setPersonalBuildMapMigrationCompleted(boolean value) {
		personalBuildMapMigrationCompleted = value;
	}

	@Override
	public boolean isBuildableSubsetMigrationToTeamSubsetsCompleted() {
		return buildableSubsetMigrationToTeamSubsetsCompleted;
	}

	@Override
	public void setBuildableSubsetMigrationToTeamSubsetsCompleted(boolean value) {
		buildableSubsetMigrationToTeamSubsetsCompleted = value;
	}

	@Override
	public boolean isFixSpecialTypeInZosTranslatorCompleted() {
		return fixSpecialTypeInZosTranslatorCompleted;
	}

	/**
	 * This setter omits the Completed suffix but still writes the same flag that
	 * isFixSpecialTypeInZosTranslatorCompleted returns.
	 */
	@Override
	public void setFixSpecialTypeInZosTranslator(boolean value) {
		fixSpecialTypeInZosTranslatorCompleted = value;
	}

	@Override
	public boolean isSystemDefinitionEMFDeletionCompleted() {
		return systemDefinitionEMFDeletionCompleted;
	}

	@Override
	public void setSystemDefinitionEMFDeletionCompleted(boolean value) {
		systemDefinitionEMFDeletionCompleted = value;
	}

	@Override
	public boolean isFixingBuildMapStorageAreaCompleted() {
		return fixingBuildMapStorageAreaCompleted;
	}
	
	@Override
	public void setFixingBuildMapStorageArea(boolean value) {
		fixingBuildMapStorageAreaCompleted = value;
	}

	/**
	 * The getter says Deleted and Main, yet it reads deletingMissingBuildMapResourcesCompleted,
	 * the same flag that setDeletingMissingMainBuildMapResources writes.
	 */
	@Override
	public boolean isDeletedMissingMainBuildMapResourcesCompleted() {
		return deletingMissingBuildMapResourcesCompleted;
	}
	
	@Override
	public void setDeletingMissingMainBuildMapResources(boolean value) {
		deletingMissingBuildMapResourcesCompleted = value;
	}

	@Override
	public boolean isSetBuildMapComponentUUIDCompleted() {
		return setBuildMapComponentUUIDCompleted;
	}

	/**
	 * The doubled Set prefix follows from the field name setBuildMapComponentUUIDCompleted. This
	 * setter and isSetBuildMapComponentUUIDCompleted share that flag.
	 */
	@Override
	public void setSetBuildMapComponentUUID(boolean value) {
		setBuildMapComponentUUIDCompleted = value;
	}

	@Override
	public boolean isFixingStorageAreaIndexCompleted() {
		return fixingStorageAreaIndexCompleted;
	}

	/**
	 * The parameter shadows the field, so the this qualifier is required. Without it the parameter
	 * would assign to itself and the flag would never change.
	 */
	@Override
	public void setFixingStorageAreaIndexCompleted(boolean fixingStorageAreaIndexCompleted) {
		this.fixingStorageAreaIndexCompleted = fixingStorageAreaIndexCompleted;
	}

	@Override
	public boolean isDeletedBuildDefinitionBuildMapHistoryCompleted() {
		return deletedBuildDefinitionBuildMapHistoryCompleted;
	}

	@Override
	public void setDeletedBuildDefinitionBuildMapHistoryCompleted(boolean deletedBuildDefinitionBuildMapHistoryCompleted) {
		this.deletedBuildDefinitionBuildMapHistoryCompleted = deletedBuildDefinitionBuildMapHistoryCompleted;
	}
	
	@Override
	public boolean isScanningInfrastuctureMigrationCompleted() {
		return scanningInfrastuctureMigrationCompleted;
	}

	@Override
	public void setScanningInfrastuctureMigrationCompleted(boolean scanningInfrastuctureMigrationCompleted) {
		this.scanningInfrastuctureMigrationCompleted = scanningInfrastuctureMigrationCompleted;
	}
	
	/**
	 * Here the setter comes before its getter. The getter isFixingTeamzBuildMapStorageArea also
	 * drops the Completed suffix but reads the same fixingTeamzBuildMapStorageAreaCompleted flag.
	 */
	@Override
	public void setFixingTeamzBuildMapStorageArea(boolean value) {
		this.fixingTeamzBuildMapStorageAreaCompleted = value;
	}

	@Override
	public boolean isFixingTeamzBuildMapStorageArea() {
		return fixingTeamzBuildMapStorageAreaCompleted;
	}
	
	/**
	 * Like the teamz pair, this setter lacks the Completed suffix.
	 * isFixingSCDStorageAreaIndexCompleted reads the flag it writes.
	 */
	@Override
	public void setFixingSCDStorageAreaIndex(boolean value) {
		this.fixingSCDStorageAreaIndexCompleted = value;
	}

	@Override
	public boolean isFixingSCDStorageAreaIndexCompleted() {
		return fixingSCDStorageAreaIndexCompleted;
	}
}
