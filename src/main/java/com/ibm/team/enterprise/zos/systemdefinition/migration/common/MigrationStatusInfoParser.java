/*
 * Converts a migration status record to and from a JSON object whose keys name migration steps and
 * whose values are the strings "true" or "false". parseContent starts from a default
 * MigrationStatusInfo and sets each flag whose key is present. getContent writes a key only when
 * its flag is true, so a false flag is absent from the output and comes back as whatever the
 * default object holds. A round trip therefore preserves the true flags, provided both methods use
 * the same key constant and matching setter and getter for each step.
 */
package com.ibm.team.enterprise.zos.systemdefinition.migration.common;

import com.ibm.team.enterprise.zos.systemdefinition.migration.common.impl.MigrationStatusInfo;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;

/**
 * This is a parser class to parse the content of the migration status file into the information we want to keep during the migration,
 * and the method to get the content of the migration status Info
 */
@SuppressWarnings("nls")
public class MigrationStatusInfoParser {
	
	/**
	 * Each key is a persisted name: earlier content is read only through these exact strings, so
	 * changing one leaves that flag at its default when old content is parsed.
	 */
	private static final String FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED = "systemDefinitionMigrationCompleted";
	
	private static final String FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED = "systemDefinitionEMFDeletionCompleted";
    
    private static final String FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED = "buildableSubsetMigrationCompleted";
    
    private static final String FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED = "buildableSubsetMigrationtoTeamSubsetsCompleted";
    
    private static final String FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED = "buildableSubsetWorkItemMigrationCompleted";
    
    private static final String FLAG_PERSONAL_BUILD_MAP_MIGRATION_COMPLETED = "personalBuildMapMigrationCompleted";
    
    private static final String FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED = "fixSpecialTypeZosTranslatorCompleted"; 	
    
    private static final String FLAG_FIX_BUILD_MAP_STORAGE_AREA_COMPLETED = "fixBuildMapStorageAreaCompleted";
    
    /**
     * The key text differs from the constant name; only the string value matters for matching
     * content.
     */
    private static final String FLAG_DELETING_MISSING_MAIN_BUILD_MAP_RESOURCES_COMPLETED = "deletingMissingBuildMapResourcesCompleted";
    
    private static final String FLAG_SET_COMPONENT_UUID_COMPLETED = "setComponentUUIDCompleted";
    
    private static final String FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED = "fixingStorareAreaIndexCompleted";
    
    private static final String FLAG_DELETED_BUILD_DEF_BUILD_MAP_HISTORY_COMPLETED = "deletedBuildDefinitionBuildMapHistoryCompletd";
    
    private static final String FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED = "scanningInfrastuctureMigrationCompleted";
    
    private static final String FLAG_FIX_TEAMZ_BUILD_MAP_STORAGE_AREA_COMPLETED = "fixTeamzBuildMapStorageAreaCompleted";
    
    private static final String FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED = "fixingSCDStorageAreaIndexCompleted";

    /**
     * Keys not listed below are ignored, and every flag whose key is missing keeps its default in
     * the returned object.
     */
    public static IMigrationStatusInfo parseContent(String content) throws IOException {
    	
    	JSONObject jsonObj = JSONObject.parse(new StringReader(content));
    	
        // Starting from defaults means a missing key leaves its flag untouched rather than forcing
        // it false.
        MigrationStatusInfo statusInfo = new MigrationStatusInfo();
        // Values must be JSON strings, since the cast fails on any other type; parseBoolean then
        // gives true only for "true" in any letter case, so "TRUE" reads as true and "yes" or "1"
        // as false.
        String value = (String) jsonObj.get(FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED);
        if (value != null)
            statusInfo.setSystemDefinitionMigrationCompleted(Boolean.parseBoolean(value));

        // Each following block repeats the same pattern: read the key, skip it if absent,
        // otherwise parse it and set the flag.
        value = (String) jsonObj.get(FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED);
        if (value != null)
            statusInfo.setSystemDefinitionEMFDeletionCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED);
        if (value != null)
            statusInfo.setBuildableSubsetMigrationCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED);
        if (value != null)
            statusInfo.setBuildableSubsetMigrationToTeamSubsetsCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED);
        if (value != null)
            statusInfo.setBuildableSubsetWorkItemMigrationCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_PERSONAL_BUILD_MAP_MIGRATION_COMPLETED);
        if (value != null)
            statusInfo.setPersonalBuildMapMigrationCompleted(Boolean.parseBoolean(value));
        
        // This key feeds setFixSpecialTypeInZosTranslator here and is written from
        // isFixSpecialTypeInZosTranslatorCompleted in getContent; the setter and getter names
        // differ, so both sides must be changed together.
        value = (String) jsonObj.get(FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED);
        if (value != null)
            statusInfo.setFixSpecialTypeInZosTranslator(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_FIX_BUILD_MAP_STORAGE_AREA_COMPLETED);
        if (value != null)
            statusInfo.setFixingBuildMapStorageArea(Boolean.parseBoolean(value));
        
        // Read into setDeletingMissingMainBuildMapResources and written from
        // isDeletedMissingMainBuildMapResourcesCompleted, two names for the same flag.
        value = (String) jsonObj.get(FLAG_DELETING_MISSING_MAIN_BUILD_MAP_RESOURCES_COMPLETED);
        if (value != null)
            statusInfo.setDeletingMissingMainBuildMapResources(Boolean.parseBoolean(value));
        
        // Sets the build map component UUID step flag, which getContent writes back from
        // isSetBuildMapComponentUUIDCompleted.
        value = (String) jsonObj.get(FLAG_SET_COMPONENT_UUID_COMPLETED);
        if (value != null)
            statusInfo.setSetBuildMapComponentUUID(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED);
        if (value != null)
        	statusInfo.setFixingStorageAreaIndexCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_DELETED_BUILD_DEF_BUILD_MAP_HISTORY_COMPLETED);
        if (value != null)
        	statusInfo.setDeletedBuildDefinitionBuildMapHistoryCompleted(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED);
        if (value != null)
        	statusInfo.setScanningInfrastuctureMigrationCompleted(Boolean.parseBoolean(value));
        
        // Pairs with isFixingTeamzBuildMapStorageArea in getContent, a getter that lacks the
        // Completed suffix most other steps use.
        value = (String) jsonObj.get(FLAG_FIX_TEAMZ_BUILD_MAP_STORAGE_AREA_COMPLETED);
        if (value != null)
            statusInfo.setFixingTeamzBuildMapStorageArea(Boolean.parseBoolean(value));
        
        value = (String) jsonObj.get(FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED);
        if (value != null)
            statusInfo.setFixingSCDStorageAreaIndex(Boolean.parseBoolean(value));

        return statusInfo;
    }

    /**
     * Only true flags produce a key, so an all-false status serializes to an empty object, and a
     * status with just the first two steps done yields two keys, each holding "true".
     */
    public static String getContent(IMigrationStatusInfo statusInfo) {
    	
    	JSONObject jsonObj = new JSONObject();
    	
        // Guarded by the same getter, so the written value is always the string "true"; it is
        // written as a string to match the String cast in parseContent.
        if (statusInfo.isSystemDefinitionMigrationCompleted())
        	jsonObj.put(FLAG_SYSTEM_DEFINITION_MIGRATION_COMPLETED, String.valueOf(statusInfo.isSystemDefinitionMigrationCompleted()));

        if (statusInfo.isSystemDefinitionEMFDeletionCompleted())
        	jsonObj.put(FLAG_SYSTEM_DEFINITION_EMF_DELETION_COMPLETED, String.valueOf(statusInfo.isSystemDefinitionEMFDeletionCompleted()));
        
        if (statusInfo.isBuildableSubsetMigrationCompleted())
        	jsonObj.put(FLAG_BUILDABLE_SUBSET_MIGRATION_COMPLETED, String.valueOf(statusInfo.isBuildableSubsetMigrationCompleted()));
        
        if (statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted())
        	jsonObj.put(FLAG_BUILDABLE_SUBSET_MIGRATIONTOTEAMSUBSETS_COMPLETED, String.valueOf(statusInfo.isBuildableSubsetMigrationToTeamSubsetsCompleted()));
        
        if (statusInfo.isBuildableSubsetWorkItemMigrationCompleted())
        	jsonObj.put(FLAG_BUILDABLE_SUBSET_WORK_ITEM_MIGRATION_COMPLETED, String.valueOf(statusInfo.isBuildableSubsetWorkItemMigrationCompleted()));
        
        if (statusInfo.isPersonalBuildMapMigrationCompleted())
        	jsonObj.put(FLAG_PERSONAL_BUILD_MAP_MIGRATION_COMPLETED, String.valueOf(statusInfo.isPersonalBuildMapMigrationCompleted()));
        
        if (statusInfo.isFixSpecialTypeInZosTranslatorCompleted())
        	jsonObj.put(FLAG_FIX_SPECIAL_TYPE_ZOS_TRANSLATOR_COMPLETED, String.valueOf(statusInfo.isFixSpecialTypeInZosTranslatorCompleted()));

        // The key constant and getter here must be the same pair parseContent reads, or a
        // completed step would be lost when the content is parsed again.
        if (statusInfo.isFixingBuildMapStorageAreaCompleted())
        	jsonObj.put(FLAG_FIX_BUILD_MAP_STORAGE_AREA_COMPLETED, String.valueOf(statusInfo.isFixingBuildMapStorageAreaCompleted()));

        if (statusInfo.isDeletedMissingMainBuildMapResourcesCompleted())
        	jsonObj.put(FLAG_DELETING_MISSING_MAIN_BUILD_MAP_RESOURCES_COMPLETED, String.valueOf(statusInfo.isDeletedMissingMainBuildMapResourcesCompleted()));
        
        if (statusInfo.isSetBuildMapComponentUUIDCompleted())
        	jsonObj.put(FLAG_SET_COMPONENT_UUID_COMPLETED, String.valueOf(statusInfo.isSetBuildMapComponentUUIDCompleted()));
        
        if (statusInfo.isFixingStorageAreaIndexCompleted())
        	jsonObj.put(FLAG_FIXING_STORAGE_AREA_INDEX_COMPLETED, String.valueOf(statusInfo.isFixingStorageAreaIndexCompleted()));
        
        if (statusInfo.isDeletedBuildDefinitionBuildMapHistoryCompleted())
        	jsonObj.put(FLAG_DELETED_BUILD_DEF_BUILD_MAP_HISTORY_COMPLETED, String.valueOf(statusInfo.isDeletedBuildDefinitionBuildMapHistoryCompleted()));
        
        if (statusInfo.isScanningInfrastuctureMigrationCompleted())
        	jsonObj.put(FLAG_SCANNING_INFRASTRUCTURE_MIGRATION_COMPLETED, String.valueOf(statusInfo.isScanningInfrastuctureMigrationCompleted()));
        
        if(statusInfo.isFixingTeamzBuildMapStorageArea())
        	jsonObj.put(FLAG_FIX_TEAMZ_BUILD_MAP_STORAGE_AREA_COMPLETED, String.valueOf(statusInfo.isFixingTeamzBuildMapStorageArea()));
        
        if(statusInfo.isFixingSCDStorageAreaIndexCompleted())
        	jsonObj.put(FLAG_FIX_SCD_STORAGE_AREA_INDEX_COMPLETED, String.valueOf(statusInfo.isFixingSCDStorageAreaIndexCompleted()));
        
        // Serialized with JSONObject's own formatting; parseContent reads by key, so it does not
        // depend on key order in the text.
        return jsonObj.toString();
    }
}
