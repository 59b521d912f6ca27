package com.ibm.team.enterprise.packaging.common;

/**
 * The following are names of properties used to pass build information between
 * the Packaging Build Engine and BEE phases in the packageFromWorkItems ant
 * task. These property prefix "team.enterprise.packaging.".
 */
public interface IPackagingBuildPropertyConstants {

	/**
	 * Prefix for all Packaging build properties
	 */
	public static final String PACKAGING_PREFIX = "team.enterprise.packaging";

	/**
	 * The UUID of the summary work item attached to the packageDefinition. If
	 * set to null then no Summary workitem was specified.
	 */
	public static final String SUMMARY_WORK_ITEM_UUID = PACKAGING_PREFIX
			+ ".summaryWorkItemUUID"; //$NON-NLS-1$

	/**
	 * The ID of the summary work item attached to the packageDefinition. If set
	 * to null then no Summary workitem was specified.
	 */
	public static final String SUMMARY_WORK_ITEM_ID = PACKAGING_PREFIX
			+ ".summaryWorkItemId"; //$NON-NLS-1$

	/**
	 * The flag to indicate if obsolete package versions are to be deleted.
	 */
	public static final String DELETE_OBSOLETE_OUTPUTS = PACKAGING_PREFIX
			+ ".deleteObsoleteOutputs"; //$NON-NLS-1$

	/**
	 * When set to 'true' then do not use BEE Preprocessor caches(instance based) during the build. 
	 */
	public static final String PROPERTY_NO_PREPROC_CACHE = PACKAGING_PREFIX
			+ ".noPreprocessorCache"; //$NON-NLS-1$
	
	/**
	 * Setting this property to true skips checking the state of outputs
	 * when adding them to the package.
	 */
	public static final String SKIP_OUTPUT_STATE_CHECKING = PACKAGING_PREFIX
			+ ".skipoutputstatecheck"; //$NON-NLS-1$

}
