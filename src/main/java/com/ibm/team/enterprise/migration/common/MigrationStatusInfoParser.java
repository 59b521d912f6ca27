/*
 * Converts migration status flags between an IMigrationStatusInfo and JSON text with string
 * values. parseContent reads fourteen flags from the text into a fresh MigrationStatusInfo and
 * then forces six more to true. getContent writes a key only for those fourteen flags that are
 * true, plus the same six forced keys. A missing key reads back as false, so writing then parsing
 * returns the same fourteen flags, with the six forced ones true. Both methods are static and keep
 * no state, and the key constants below are the only link between the two sides.
 */
package com.ibm.team.enterprise.migration.common;

import com.ibm.team.enterprise.internal.migration.common.MigrationStatusInfo;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

public class MigrationStatusInfoParser {
	/**
	 * Each constant is the JSON key for one flag and must match exactly, case included, when read.
	 * Several keys differ in spelling from the field they map to. Changing a key makes content
	 * saved under the old key parse as false for any flag parseContent reads.
	 */
	private static final String FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED = "systemDefinitionMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED = "systemDefinitionEMFDeletionCompleted"; //$NON-NLS-1$
	private static final String FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED ="buildableSubsetMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED ="buildableSubsetMigrationtoTeamSubsetsCompleted"; //$NON-NLS-1$
	private static final String FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED ="buildableSubsetWorkItemMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_PERSONAL_BUILD_MAP_MIGRATION_COMPLETED ="personalBuildMapMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED ="fixSpecialTypeZosTranslatorCompleted";  //$NON-NLS-1$
	private static final String FLAG_FIX_BUILD_MAP_STORAGE_AREA_COMPLETED ="fixBuildMapStorageAreaCompleted";  //$NON-NLS-1$
	private static final String FLAG_DELETING_MISSING_MAIN_BUILD_MAP_RESOURCES_COMPLETED ="deletingMissingBuildMapResourcesCompleted"; //$NON-NLS-1$
	/**
	 * Maps to the setBuildMapComponentUUIDCompleted flag, although the key leaves out BuildMap.
	 */
	private static final String FLAG_SET_COMPONENT_UUID_COMPLETED ="setComponentUUIDCompleted";  //$NON-NLS-1$
	private static final String FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED ="fixingStorareAreaIndexCompleted"; //$NON-NLS-1$
	private static final String FLAG_DELETED_BUILD_DEF_BUILD_MAP_HISTORY_COMPLETED = "deletedBuildDefinitionBuildMapHistoryCompletd";  //$NON-NLS-1$
	private static final String FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED ="scanningInfrastuctureMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_FIX_TEAMZ_BUILD_MAP_STORAGE_AREA_COMPLETED ="fixTeamzBuildMapStorageAreaCompleted"; //$NON-NLS-1$
	private static final String FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED ="fixingSCDStorageAreaIndexCompleted"; //$NON-NLS-1$
	private static final String FLAG_SCD_QUERIES_MIGRATION_COMPLETED ="scdQueriesMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_JFS_TO_EMF_SYSTEM_DEFINITION_MIGRATION_COMPLETED ="jfsToEmfSystemDefinitionMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_JFS_TO_EMF_SUBSET_MIGRATION_COMPLETED ="jfsToEmfSubsetMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_PACKAGING_DEPLOYMENT_MIGRATION_COMPLETED = "packagingDeploymentMigrationCompleted"; //$NON-NLS-1$
	private static final String FLAG_ENTERPRISE_CONFIGURATION_INITIALIZATION_COMPLETED = "enterpriseConfigurationInitializationCompleted"; //$NON-NLS-1$
 
	/**
	 * Creates a MigrationStatusInfo with all flags false, then overwrites only the flags whose key
	 * is present. A null content makes the StringReader constructor throw NullPointerException. An
	 * exception from JSONObject.parse leaves the method before any flag is set.
	 */
	public static IMigrationStatusInfo parseContent(String content) throws IOException {

		JSONObject jsonObj = JSONObject.parse(new StringReader(content));
		MigrationStatusInfo statusInfo = new MigrationStatusInfo();

		// Each value is cast to String, so any value that is not a String object throws
		// ClassCastException. Boolean.parseBoolean ignores case and gives true only for "true":
		// "TRUE" sets the flag true, while "yes" or "1" give false, the same result as an absent
		// key.
		String value = (String) jsonObj.get(FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setSystemDefinitionMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		// Each block reads and sets a different flag, so the blocks do not depend on one another
		// and could run in any order.
		value = (String) jsonObj.get(FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED);
		if (value != null) {
			statusInfo.setSystemDefinitionEMFDeletionCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setBuildableSubsetMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED);
		if (value != null) {
			statusInfo.setBuildableSubsetMigrationToTeamSubsetsCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setBuildableSubsetWorkItemMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String) jsonObj.get(FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED);
		if (value != null) {
			statusInfo.setFixSpecialTypeInZosTranslator(Boolean.parseBoolean(value));
		}

		value = (String)jsonObj.get(FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED);
		if (value != null){
			statusInfo.setFixingStorageAreaIndexCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED);
		if (value != null){
			statusInfo.setScanningInfrastuctureMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED);
		if (value != null) {
			statusInfo.setFixingSCDStorageAreaIndex(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_JFS_TO_EMF_SYSTEM_DEFINITION_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setJfsToEmfSystemDefinitionMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_JFS_TO_EMF_SUBSET_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setJfsToEmfSubsetMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_SCD_QUERIES_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setScdQueriesMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_PACKAGING_DEPLOYMENT_MIGRATION_COMPLETED);
		if (value != null) {
			statusInfo.setPackagingDeploymentMigrationCompleted(Boolean.parseBoolean(value));
		}
		
		value = (String)jsonObj.get(FLAG_ENTERPRISE_CONFIGURATION_INITIALIZATION_COMPLETED);
		if (value != null) {
			statusInfo.setEnterpriseConfigurationInitializationCompleted(Boolean.parseBoolean(value));
		}
		
		// These migrations are always treated as completed
		statusInfo.setDeletedBuildDefinitionBuildMapHistoryCompleted(true);
		statusInfo.setDeletingMissingMainBuildMapResources(true);
		statusInfo.setPersonalBuildMapMigrationCompleted(true);
		statusInfo.setFixingBuildMapStorageArea(true);
		statusInfo.setFixingTeamzBuildMapStorageArea(true);
		statusInfo.setSetBuildMapComponentUUID(true);
		// The returned object has the six flags set just above as true even when the content
		// stores "false" for their keys or omits them, because parseContent never looks those keys
		// up.
		return statusInfo;

	}

	/**
	 * Builds a new JSONObject and adds a key only for each of the fourteen read-back flags that is
	 * true, so a false flag is shown by leaving its key out. For example, a status with only
	 * packaging deployment migration completed yields that key plus the six fixed keys, seven
	 * entries in all, and parseContent turns this back into the same flags. A null statusInfo
	 * throws NullPointerException on the first getter call.
	 */
	public static String getContent(IMigrationStatusInfo statusInfo){
		JSONObject jsonObj = new JSONObject();
		
		// The value written is String.valueOf of a getter just checked to be true, so it is always
		// "true". The boolean is converted to a string because parseContent casts every value it
		// reads to String.
		if (statusInfo.isSystemDefinitionMigrationCompleted()) {
			jsonObj.put(FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED,
					String.valueOf(statusInfo.isSystemDefinitionMigrationCompleted()));
		}
		
		if (statusInfo.isSystemDefinitionEMFDeletionCompleted()) {
			jsonObj.put(FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED,
					String.valueOf(statusInfo.isSystemDefinitionEMFDeletionCompleted()));
		}
		
		if(statusInfo.isBuildableSubsetMigrationCompleted()){
			jsonObj.put(FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED,
					String.valueOf(statusInfo.isBuildableSubsetMigrationCompleted()));
		}
		
		if(statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted()){
			jsonObj.put(FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED,
					String.valueOf(statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted()));
		}
		
		if(statusInfo.isBuildableSubsetWorkItemMigrationCompleted()){
			jsonObj.put(FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED,
					String.valueOf(statusInfo.isBuildableSubsetWorkItemMigrationCompleted()));
		}
		
		if (statusInfo.isFixSpecialTypeInZosTranslatorCompleted()) {
			jsonObj.put(FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED,
					String.valueOf(statusInfo.isFixSpecialTypeInZosTranslatorCompleted()));
		}

		if (statusInfo.isFixingStorageAreaIndexCompleted()) {
			jsonObj.put(FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED, String.valueOf(statusInfo.isFixingStorageAreaIndexCompleted()));
		}

		if (statusInfo.isScanningInfrastuctureMigrationCompleted()) {
			jsonObj.put(FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED, String.valueOf(statusInfo.isScanningInfrastuctureMigrationCompleted()));
		}

		if (statusInfo.isFixingSCDStorageAreaIndexCompleted()) {
			jsonObj.put(FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED, String.valueOf(statusInfo.isFixingSCDStorageAreaIndexCompleted()));
		}

		if (statusInfo.isJfsToEmfSystemDefinitionMigrationCompleted()) {
			jsonObj.put(FLAG_JFS_TO_EMF_SYSTEM_DEFINITION_MIGRATION_COMPLETED, String.valueOf(statusInfo.isJfsToEmfSystemDefinitionMigrationCompleted()));
		}
		
		if (statusInfo.isJfsToEmfSubsetMigrationCompleted()) {
			jsonObj.put(FLAG_JFS_TO_EMF_SUBSET_MIGRATION_COMPLETED, String.valueOf(statusInfo.isJfsToEmfSubsetMigrationCompleted()));
		}
		
		if (statusInfo.isScdQueriesMigrationCompleted()) {
			jsonObj.put(FLAG_SCD_QUERIES_MIGRATION_COMPLETED, String.valueOf(statusInfo.isScdQueriesMigrationCompleted()));
		}
		
		if (statusInfo.isPackagingDeploymentMigrationCompleted()) {
			jsonObj.put(FLAG_PACKAGING_DEPLOYMENT_MIGRATION_COMPLETED, String.valueOf(statusInfo.isPackagingDeploymentMigrationCompleted()));
		}
		
		if (statusInfo.isEnterpriseConfigurationInitializationCompleted()) {
			jsonObj.put(FLAG_ENTERPRISE_CONFIGURATION_INITIALIZATION_COMPLETED, String.valueOf(statusInfo.isEnterpriseConfigurationInitializationCompleted()));
		}
		
		// These migrations are always written as completed
		jsonObj.put(FLAG_DELETED_BUILD_DEF_BUILD_MAP_HISTORY_COMPLETED, String.valueOf(true));
		jsonObj.put(FLAG_DELETING_MISSING_MAIN_BUILD_MAP_RESOURCES_COMPLETED, String.valueOf(true));
		jsonObj.put(FLAG_PERSONAL_BUILD_MAP_MIGRATION_COMPLETED, String.valueOf(true));
		jsonObj.put(FLAG_FIX_BUILD_MAP_STORAGE_AREA_COMPLETED, String.valueOf(true));
		jsonObj.put(FLAG_FIX_TEAMZ_BUILD_MAP_STORAGE_AREA_COMPLETED, String.valueOf(true));
		jsonObj.put(FLAG_SET_COMPONENT_UUID_COMPLETED, String.valueOf(true));
		// Returns the JSON text from JSONObject.toString, which is the form parseContent reads
		// back.
		return jsonObj.toString();
	}

}
