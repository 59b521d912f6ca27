package com.ibm.team.enterprise.build.common;

/**
 * Define the policy for cleaning up the subset build. This will determine if
 * the build subset build should delete or remove files on behalf, or if
 * this is up to an external factor. The build property name is 
 * {@link IBuildPropertyConstants#PROPERTY_SUBSET_BUILD_CLEANUP_POLICY}.
 * Possible values are:
 * <ul>
 *  <li>default - use the behavior specific to the build polity</li>
 *  <li>no-op - do nothing, support file deletion from separate actions</li> 
 *  <li>delete - query server for files in output dir and delete them</li>
 *  <li>removeFiles - server sends file ids to be removed by client</li>
 *  <li>deleteOrRemoveFiles - a hybrid of 'delete' then 'removeFiles'</li>
 *  <li>deleteOnSuccess - a delete is done upon successful build. Unsuccessful
 *      build does nothing. Deletions are done quickly, without notification</li>
 * </ul>
 */
public enum SubsetCleanupPolicy {
	DEFAULT("default"), //$NON-NLS-1$
	NO_OP("no-op"), //$NON-NLS-1$
	REMOVE_FILES("removeFiles"), //$NON-NLS-1$
	DELETE_OR_REMOVE_FILES("deleteOrRemoveFiles"), //$NON-NLS-1$
	DELETE_ON_SUCCESS("deleteOnSuccess"), //$NON-NLS-1$
	DELETE("delete"); //$NON-NLS-1$
	
	/**
	 * This is the exact build property string. Parsing compares it case-sensitively, so it must
	 * stay distinct across entries.
	 */
	String value;

	private SubsetCleanupPolicy(String value) {
		this.value = value;
	}

	/**
	 * Get the {@link IBuildPropertyConstants#PROPERTY_SUBSET_BUILD_CLEANUP_POLICY}
	 * value associated with this enumeration instance.
	 * @return the value to set in when adding the {@link IBuildPropertyConstants#PROPERTY_SUBSET_BUILD_CLEANUP_POLICY}
	 * build property.
	 */
	public String getBuildPropertyValue() {
		return value;
	}
	
	/**
	 * Convert and parse a string value to a possible supported value.
	 * If unable to parse, this will return DEFAULT. A whitespace trim will
	 * be performed.
	 * @param value string value
	 * @return the supported policy
	 */
	static public SubsetCleanupPolicy parse(String value) {
		// Null, or any text that matches no entry after trimming, falls back to DEFAULT without
		// error. For example, " delete " gives DELETE, but "Delete" gives DEFAULT.
		if (value != null) {
			value = value.trim();
			for (SubsetCleanupPolicy entry : values()) {
				if (value.equals(entry.value)) {
					return entry;
				}
			}
		}
		return DEFAULT;
	}
	
}
