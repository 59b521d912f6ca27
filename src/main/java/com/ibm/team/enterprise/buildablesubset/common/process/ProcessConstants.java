/*
 * Shared identifiers for buildable subset process rules. They name the save and delete operations
 * with the action arrays that go with them, plus the configuration tags, attributes and allowed
 * values for the advisor that requires a subset. That advisor configuration can also be scoped by
 * build definition UUID.
 */
package com.ibm.team.enterprise.buildablesubset.common.process;

public interface ProcessConstants {
    
    /* Process operations and actions for buildable subsets */
    public static final String SAVE_BUILDABLE_SUBSET_OPERATION_ID = "com.ibm.teamz.langdef.buildablesubset.saveBuildableSubset"; //$NON-NLS-1$
    /**
     * Each action array lists the actions reported for one kind of save; the dynamic variants add
     * "dynamic" after create or modify.
     */
    public static final String[] SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_ACTION = new String[] { "create" }; //$NON-NLS-1$
    public static final String[] SAVE_BUILDABLE_SUBSET_OPERATION_MODIFY_ACTION = new String[] { "modify" }; //$NON-NLS-1$
    public static final String[] SAVE_BUILDABLE_SUBSET_OPERATION_CREATE_DYNAMIC_ACTIONS = new String[] { "create", "dynamic" }; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String[] SAVE_BUILDABLE_SUBSET_OPERATION_MODIFY_DYNAMIC_ACTIONS = new String[] { "modify", "dynamic" }; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Delete is a separate operation with only the single "delete" action.
     */
    public static final String DELETE_BUILDABLE_SUBSET_OPERATION_ID = "com.ibm.teamz.langdef.buildablesubset.deleteSubset"; //$NON-NLS-1$
    public static final String[] DELETE_BUILDABLE_SUBSET_OPERATION_DELETE_ACTION = new String[] { "delete" }; //$NON-NLS-1$

    /* The process aspect requiring a buildable subset */  
    public static final String REQUIRE_SUBSET_ASPECT_ID = "com.ibm.team.enterprise.internal.buildablesubset.advisors.requireSubsetAdvisor"; //$NON-NLS-1$
    
    /**
     * Element name of the advisor configuration; the ATT_ constants below name its attributes and
     * their allowed values.
     */
    public static final String TAG_SUBSET = "requireSubset"; //$NON-NLS-1$
    public static final String ATT_SUBSET_SCOPE = "request.scope"; //$NON-NLS-1$
    public static final String ATT_SUBSET_SCOPE_FULL = "full"; //$NON-NLS-1$
    public static final String ATT_SUBSET_SCOPE_INCREMENTAL = "incremental"; //$NON-NLS-1$
    public static final String ATT_SUBSET_REQTYPES = "request.types"; //$NON-NLS-1$
    public static final String ATT_SUBSET_REQTYPES_TEAM = "team"; //$NON-NLS-1$
    public static final String ATT_SUBSET_REQTYPES_PERSONAL = "personal"; //$NON-NLS-1$

    public static final String ATT_SUBSET_ANY_VALUE = "any"; //$NON-NLS-1$
    /**
     * Allowed request type values, with "any" first, followed by team and personal.
     */
    public static final String ATT_SUBSET_REQTYPES_VALUES[] = new String[] {ATT_SUBSET_ANY_VALUE, ATT_SUBSET_REQTYPES_TEAM, ATT_SUBSET_REQTYPES_PERSONAL };
    /**
     * Allowed scope values, with "any" first, followed by full and incremental.
     */
    public static final String ATT_SUBSET_SCOPETYPES_VALUES[] = new String[] {ATT_SUBSET_ANY_VALUE, ATT_SUBSET_SCOPE_FULL, ATT_SUBSET_SCOPE_INCREMENTAL };
    
    // Configuration scoped to specific build definitions
    public static final String TAG_SUBSET_SCOPED = "scope"; //$NON-NLS-1$
    /**
     * Attribute holding a build definition UUID on each buildDefinition element nested inside the
     * scope element.
     */
    public static final String ATT_SUBSET_SCOPED_BUILD_UUID = "uuid"; //$NON-NLS-1$
    public static final String TAG_SUBSET_SCOPED_BUILD = "buildDefinition"; //$NON-NLS-1$
}
