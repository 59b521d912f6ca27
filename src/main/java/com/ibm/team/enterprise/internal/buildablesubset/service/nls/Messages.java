/*
 * Supplies localized, user-visible message strings for the buildable subset service, its migration
 * task, advisors and processors; loading the class fills every public static String field from a
 * properties bundle through Eclipse NLS.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Localizable user visible messages related to this package
 */
public class Messages extends NLS {

    /**
     * Base name of the properties bundle; each key in it must match a field name below exactly.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.buildablesubset.service.nls.messages"; //$NON-NLS-1$
	public static String BuildableSubsetService_ERROR_DEFAULT;
	public static String BuildableSubsetService_ERROR_DELETE;
	public static String BuildableSubsetService_ERROR_RETRIEVE;
	public static String BuildableSubsetService_ERROR_REVISION;
	public static String BuildableSubsetService_ERROR_UPDATE;
	public static String BuildableSubsetService_ERROR_CONFLICT;
	public static String BuildableSubsetMigration_START_MIGRATION_TASK;
	public static String BuildableSubsetMigration_NO_NEED_TO_RUN;
	public static String BuildableSubsetMigration_END_MIGRATION_TASK;
	public static String WorkItemBuildSubsetRuleProcessor_LinkedFileNotFound;
	public static String RequireSubsetAdvisor_2;
	public static String RequireSubsetAdvisor_3;
	public static String RequireSubsetAdvisor_6;
	public static String RequireSubsetAdvisor_7;
	public static String RequireSubsetAdvisor_8;
	public static String SubsetCriteriaProcessor_SUBSET_NOT_FOUND;

    static {
        // Binds each field by name, so renaming a field without renaming its key leaves that
        // message unresolved.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is only used through its static fields.
     */
    private Messages() {
    }
}
