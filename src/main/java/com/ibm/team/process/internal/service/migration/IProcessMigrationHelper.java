package com.ibm.team.process.internal.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

/**
 * Migration helpers are reponsible for providing the information about the various version model changes as well as 
 * migrating the specifications and customizations from the previous versions to the current model version.<br>
 * <br>
 * Migration helpers are registered using the <code>"processMigrationHelpers"</code> extension point.<br>
 * <br>
 * Some version that can be queried during migration are available as 
 * <code>IProcessMigrationHelper.VERSION_xxxx</code> static constants.
 * <br>
 */
public interface IProcessMigrationHelper {
    
    
    /**
     * String representation of the model version used in Beta2: "2".
     */
    public final static String VERSION_BETA2 = "2";
    /**
     * String representation of the model version used in M5D1: "3".
     */
    public final static String VERSION_M5D1 = "3";
    /**
     * String representation of the model version used in M5: "4".
     */
    public final static String VERSION_M5 = "4";
    /**
     * String representation of the model version used in M6: "5".
     */
    public final static String VERSION_M6 = "5";
    /**
     * String representation of the model version used in RC1: "5".
     */
    public final static String VERSION_RC1 = "5";
    /**
     * String representation of the model version used in RC2: "6".
     */
    public final static String VERSION_RC2 = "6";
    /**
     * String representation of the model version used in 0.6: "6".
     */
    public final static String VERSION_0_6 = "6";
    /**
     * String representation of the model version used in 1.0M1: "7".
     */
    public final static String VERSION_1_0_M1 = "7";
    /**
     * String representation of the model version used in 1.0M2D1: "8".
     */
    public final static String VERSION_1_0_M2D1 = "8";
    /**
     * String representation of the model version used in 1.0M2: "9".
     */
    public final static String VERSION_1_0_M2 = "9";
    /**
     * String representation of the model version used in 1.0M3D1: "10".
     */
    public final static String VERSION_1_0_M3D1 = "10";
    /**
     * String representation of the model version used in 1.0M3: "11".
     */
    public final static String VERSION_1_0_M3 = "11";
    /**
     * String representation of the model version used in 1.0: "11".
     */
    public final static String VERSION_1_0 = VERSION_1_0_M3;
    /**
     * String representation of the model version used in 3.0M8: "12".
     */
    public final static String VERSION_3_0_M8 = "12";
    /**
     * String representation of the model version used in 3.0M9: "13".
     */
    public final static String VERSION_3_0_M9 = "13";
    /**
     * String representation of the model version used in 3.0: "13".
     */
    public final static String VERSION_3_0 = VERSION_3_0_M9;
    /**
     * String representation of the model version used in 3.0.1: "13".
     */
    public final static String VERSION_3_0_1 = VERSION_3_0_M9;
    /**
     * String representation of the model version used in 3.5M3: "14".
     */
    public final static String VERSION_3_5_M3 = "14";
    /**
     * String representation of the model version used in 3.5M4: "15".
     */
    public final static String VERSION_3_5_M4 = "15";
    /**
     * String representation of the model version used in 3.5M5: "16".
     */
    public final static String VERSION_3_5_M5 = "16";
    /**
     * String representation of the model version used in 3.5M6: "17".
     */
    public final static String VERSION_3_5_M6 = "17";
    /**
     * String representation of the model version used in 4.0M7: "18".
     */
    public final static String VERSION_4_0_M7 = "18";

    /**
     * String representation of the model version used in 4.0M8 Candidate: "19".
     */
    public final static String VERSION_4_0_M8C = "19";


    /**
     * String representation of the model version used in 4.0M8: "20".
     */
    public final static String VERSION_4_0_M8 = "20";

    /**
     * String representation of the model version used in 4.0RC1: "21".
     */
    public final static String VERSION_4_0_RC1 = "21";
    /**
     * String representation of the model version used in 4.0: "21".
     */
    public final static String VERSION_4_0 = VERSION_4_0_RC1;
    /**
     * String representation of the model version used in 4.0.1: "21".
     */
    public final static String VERSION_4_0_1 = VERSION_4_0_RC1;
    /**
     * String representation of the model version used in 4.0.2: "21".
     */
    public final static String VERSION_4_0_2 = VERSION_4_0_RC1;
    /**
     * String representation of the model version used in 4.0.3M1: "22".
     */
    public final static String VERSION_4_0_3_M1 = "22";
    /**
     * String representation of the model version used in 4.0.3M2: "22".
     */
    public final static String VERSION_4_0_3_M2 = "22";
    /**
     * String representation of the model version used in 4.0.3M3: "23".
     */
    public final static String VERSION_4_0_3_M3 = "23";
    /**
     * String representation of the model version used in 4.0.3: "23".
     */
    public final static String VERSION_4_0_3 = VERSION_4_0_3_M3;
    /**
     * String representation of the model version used in 4.0.4M1: "23".
     */
    public final static String VERSION_4_0_4_M1 = "23";

    
    /**
     * Returns an array containing the ids of the Team operations removed since the previous version. An empty array
     * implies that no Team operation has been removed since the previous version.
     * 
     * @return an array containing the ids of the removed Team operations
     */
    public String[] getTeamOperationsToRemove();

    
    /**
     * Returns an array containing all the Team operations that were added since the previous version. An empty array
     * implies that no Team operation has been added since the previous version.
     * 
     * @return an array containing the Team operations added since the previous version
     */
    public String[] getTeamOperationsToAdd();
    
    /**
     * Returns a {@link Map} to define the mapping between an operation id and 
     * a set of roles. For example, this map could be {"operation1"-> {"role1","role2"},
     * "operation2" -> {"role2","role3"}}. 
     * 
     * @return a Map from operationId to a set of roleIds
     */
    public Map getTeamOperationRolesMapping();


    /**
     * Returns an array containing the ids of the Project operations removed since the previous version. An empty array
     * implies that no Project operation has been removed since the previous version.
     * 
     * @return an array containing the ids of the removed Project operations
     */
    public String[] getProjectOperationsToRemove();
    
    /**
     * Returns an array containing the ids of the Project operations to move to the process configuration permissions page and
     * thus remove from their positions in the process specification since the previous version. 
     * 
     * An empty array implies that no Project operation has been moved since the previous version.
     * 
     * @return an array containing the ids of the project operations to move
     */
    public String[] getProjectOperationIdsMoveToTeamConfiguration();

    
    /**
     * Returns an array containing all the Project operations that were added since the previous version. An empty array
     * implies that no Project operation has been added since the previous version.
     * 
     * @return an array containing the Project operations added since the previous version
     */
    public String[] getProjectOperationsToAdd();
    
    /**
     * Returns a {@link Map} to define the mapping between an operation id and 
     * a set of roles. For example, this map could be {"operation1"-> {"role1","role2"},
     * "operation2" -> {"role2","role3"}}. 
     * 
     * @return a Map from operationId to a set of roleIds
     */
    public Map getProjectOperationRolesMapping();
    

    /**
     * Returns a {@link Map} to define the mapping between a Project operation id and its replacement operation ids. By default,
     * this is done one-to-one, i.e., one operation is replaced by one different operation. In case an old operation is 
     * replaced by more than one operation, the id can be mapped to an array of more than one replacement ids.<br>
     * <br>
     * For example, this map could be {"oldOperation1"-> "Operation1", "oldOperation2" -> {"Operation2","Operation3"}}. 
     * 
     * @return a Map from an operation id to either a String (to replace a single operation) or an array of Strings 
     *         (to replace a single operation into multiple ones)
     */
    public Map getProjectOperationsToSplit();
    
    
    /**
     * Returns a {@link Map} to define the mapping between a an operation or action id and an array of actions.
     * If the operation id is defined, the default configuration of actions for this operation is removed and 
     * replaced by the specified action mapping.
     * If an action id is defined, its permissions are migrated to the specified mapping of actions.
     * 
     * @return a Map from a deprecated operation or action id to an array of action ids for its replacement
     */
    public Map getOperationActionMapping();
    

    
    /**
     * Returns a {@link Map} to define the mapping between a Team operation id and its replacement operation ids. By default,
     * this is done one-to-one, i.e., one operation is replaced by one different operation. In case an old operation is 
     * replaced by more than one operation, the id can be mapped to an array of more than one replacement ids.
     * 
     * For example, this map could be {"oldOperation1"-> "Operation1", "oldOperation2" -> {"Operation2","Operation3"}}. 
     * 
     * @return a Map from an operation id to either a String (to replace a single operation) or an array of Strings 
     *         (to replace a single operation into multiple ones)
     * 
     */
    public Map getTeamOperationsToSplit();

    
    /**
     * Returns a {@link Map} to define the mapping between a Project operation id and its replacement operation ids in the
     * Team customization. By default, this is done one-to-one, i.e., one operation is replaced by one different operation. In case an old operation is 
     * replaced by more than one operation, the id can be mapped to an array of more than one replacement ids.
     * 
     * @return a Map from an operation id to either a String (to replace a single operation) or an array of Strings 
     *         (to replace a single operation into multiple ones)
     * 
     */
    public Map getProjectOperationsToSplitIntoTeamOperations();

    
    /**
     * Returns a two dimensional array of ids to be renamed from the previous version to this version,
     * each entry being a pair of the old id and the new id.
     * 
     * @return the ids to be renamed from a version to another
     */
    public String[][] getIdsToRename();

    
    /**
     * Migrates the specification model of the previous version to the model version of this helper. The original
     * specification string is passed as well.<br>
     * <br>
     * 
     * @param specificationXml The specification of the previous version to be migrated to this model version
     * @param originalXml The original specification of the previous version
     * 
     * @return The migrated specification of the previous version in this model version
     * 
     * @throws TeamRepositoryException if a problem occurs during the migration process. 
     */
    public String migrateSpecification(String specificationXml, String originalXml) throws TeamRepositoryException;
    
    /**
     * Migrates the customization model of the previous version to the model version of this helper. The original
     * customization string is passed as well.<br>
     * <br>
     * 
     * @param customizationXml The customization of the previous version to be migrated to this model version
     * @param originalXml The original customization of the previous version
     * 
     * @return The migrated customization of the previous version in this model version
     * 
     * @throws TeamRepositoryException if a problem occurs during the migration process. 
     */
    public String migrateCustomization(String customizationXml, String originalXml) throws TeamRepositoryException;

    
    /**
     * The migration context passed when the migration helper is initialized
     * 
     * @return the {@link IProcessMigrationHelperContext} instane used to initialize the helper 
     */
    public IProcessMigrationHelperContext getContext();
    
    
    /**
     * Provides the context to the helper before its use.
     * 
     * @param context the context to initialize the helper
     */
    public void initialize(IProcessMigrationHelperContext context);
    
    /**
     * Returns the exported version of the specified model namespace URI
     * 
     * @param namespaceURI The namespace URI to get the exported version for. 
     * 
     * @return The exported version of the model namespace URI specified in this helper
     */
    public String getExportedVersion(String namespaceURI);
    
    /**
     * Returns the current version of the specified model namespace URI
     * 
     * @param namespaceURI The namespace URI to get the current version for. 
     * 
     * @return The current version of the model namespace URI specified in this helper
     */
    public String getCurrentVersion(String namespaceURI);
    
    /**
     * Returns the previous version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The previous version of the specified content provider id
     * 
     * @throws TeamRepositoryException if a problem occurs getting the previous version
     */
    public String getPreviousProcessDataProviderVersion(String providerId) throws TeamRepositoryException;

    /**
     * Returns the new version of the specified content provider id
     * 
     * @param providerId The provider ID to get the version for. 
     * 
     * @return The new version of the specified content provider id
     */
    public String getNewProcessDataProviderVersion(String providerId);

   
    
    /**
     * A replacement that contains the range and string that needs to be replaced. The 
     * replacements are sorted in order to process them in one pass.
     */
    public static class Replacement implements Comparable {
        /**
         * Offsets into the text being edited. The fields are public and mutable. Changing start or
         * end of an element already held in a sorted set does not re-sort it, so set them before
         * adding.
         */
        public int start, end;
        /**
         * The string written in place of the range from start to end.
         */
        public String text;
        
        /**
         * Constructor
         * 
         * @param start the replacement start position
         * @param end the replacement end position
         * @param text the replacement string
         */
        public Replacement(int start, int end, String text) {
            // No check is made that start is at most end or that either is non-negative. Callers
            // must supply valid offsets for the text being processed.
            this.start = start;
            this.end = end;
            this.text = text;
        }

        /**
         * Compares this replacement with the object. The replacements 
         * are first sorted based on their start position then their end position.
         */
        public int compareTo(Object object) {
            // An object that is not a Replacement skips every test and compares as 0, rather than
            // throwing ClassCastException.
            if (object instanceof Replacement) {
                Replacement that = (Replacement) object;
                // The start offset decides first. A replacement starting at 5 sorts before one
                // starting at 12, whatever their ends, so edits can be applied left to right in
                // one pass.
                if (this.start < that.start)
                    return -1;
                // The mirror case: a later start always sorts after, so the order by start is
                // symmetric.
                if (that.start < this.start)
                    return 1;
                // With equal starts, the smaller end sorts first. For example, (5,7) comes before
                // (5,9).
                if (this.end < that.end)
                    return -1;
            }
            // Also reached when start and end are both equal. Two replacements over the same range
            // compare as equal, and a sorted set keeps only the first one added, whatever its
            // text.
            return 0;
        }
    }
}
