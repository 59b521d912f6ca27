/*
 * Fixed identifiers for packaging: the process operation id and its action list, plus the property
 * keys that hold work-item packaging options, packaged and selected work items, the requesting
 * user's UUID and the impacted-objects flag.
 */
package com.ibm.team.enterprise.packaging.common.process;

public interface IProcessConstants {
	static final public String REQUEST_PACKAGE_OPERATION_ID = "com.ibm.teamz.deployment.requestPackage"; //$NON-NLS-1$
	/**
	 * An array with a single action, "package", for the operation named just above.
	 */
	static final public String[] REQUEST_PACKAGE_OPERATION_ACTION = new String[] { "package" } ;  //$NON-NLS-1$
	static final public String PROPERTY_WORK_ITEM_BASED_PACKAGING_OPTION = "team.enterprise.packaging.packageWorkitems.option"; //$NON-NLS-1$
	static final public String PROPERTY_PACKAGED_WORK_ITEMS = "team.enterprise.packaging.packagedWorkitems"; //$NON-NLS-1$
	static final public String PROPERTY_SELECTED_WORK_ITEMS = "team.enterprise.packaging.selectedWorkitems"; //$NON-NLS-1$
	static final public String PROPERTY_PACKAGING_USER_UUID = "team.enterprise.packaging.userUUID"; //$NON-NLS-1$
	static final public String PROPERTY_INCLUDE_IMPACTED_OBJECTS = "team.enterprise.packaging.includeImpactedObjects"; //$NON-NLS-1$
}
