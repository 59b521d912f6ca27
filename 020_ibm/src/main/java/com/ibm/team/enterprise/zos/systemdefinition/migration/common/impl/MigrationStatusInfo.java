/*
 * Records which migration and repair steps have finished, as seven independent boolean flags that
 * each start false, so a new instance reports nothing done. Each flag has its own getter and
 * setter that read or overwrite only that flag; nothing ties the flags together or enforces an
 * order between them.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common.impl;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.IMigrationStatusInfo;

public class MigrationStatusInfo implements IMigrationStatusInfo {
	
	/**
	 * The explicit false initializers match Java's default for boolean fields, so callers can
	 * treat an unset flag as a step not yet completed.
	 */
	private boolean systemDefinitionMigrationCompleted = false;
	private boolean systemDefinitionEMFDeletionCompleted = false;
	private boolean buildableSubsetMigrationCompleted = false;
	private boolean buildableSubsetMigrationToTeamSubsetsCompleted = false;
	private boolean personalBuildMapMigrationCompleted = false;
	private boolean fixSpecialTypeInZosTranslatorCompleted = false;
	private boolean fixingBuildMapStorageAreaCompleted = false;
	
	
	public boolean isSystemDefinitionMigrationCompleted() {
		return systemDefinitionMigrationCompleted;
	}

    public void setSystemDefinitionMigrationCompleted(boolean value) {
    	systemDefinitionMigrationCompleted = value;
    }
    
    public boolean isBuildableSubsetMigrationCompleted() {
    	return buildableSubsetMigrationCompleted;
    }
    
    public void setBuildableSubsetMigrationCompleted(boolean value) {
    	buildableSubsetMigrationCompleted = value;
    }
    
    public boolean isPersonalBuildMapMigrationCompleted() {
    	return personalBuildMapMigrationCompleted;
    }
    
    public void setPersonalBuildMapMigrationCompleted(boolean value) {
    	personalBuildMapMigrationCompleted = value;
    }
    
    public boolean isBuildableSubsetMigrationToTeamSubsetsCompleted() {
    	return buildableSubsetMigrationToTeamSubsetsCompleted;
    }
    
    public void setBuildableSubsetMigrationToTeamSubsetsCompleted(boolean value) {
    	buildableSubsetMigrationToTeamSubsetsCompleted = value;
    }

	@Override
	public boolean isFixSpecialTypeInZosTranslatorCompleted() {
		return fixSpecialTypeInZosTranslatorCompleted;
	}

	/**
	 * This setter's name lacks the word Completed, yet it writes the same flag that
	 * isFixSpecialTypeInZosTranslatorCompleted reads.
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

	/**
	 * This setter also drops Completed from its name but writes the flag returned by
	 * isFixingBuildMapStorageAreaCompleted.
	 */
	@Override
	public void setFixingBuildMapStorageArea(boolean value) {
		fixingBuildMapStorageAreaCompleted = value;
	}
}
