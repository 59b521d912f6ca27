/*
 * Defines string constants for packages: a namespace name, two XML namespace URIs and a set of
 * element names qualified with one shared prefix. Extending JFSConstants puts those inherited
 * constants in scope too, so one type gives access to both sets.
 */
package com.ibm.team.enterprise.packaging.common.jfs;

import com.ibm.team.enterprise.automation.common.jfs.JFSConstants;

public interface PackageJFSConstants extends JFSConstants {

	// 
	// Packaging JFS
	//
	static final public String PACKAGE_NAMESPACE = "team_enterprise_package"; //$NON-NLS-1$
	static final public String XMLNS_PACKAGE = "http://www.ibm.com/team/enterprise/package/"; //$NON-NLS-1$
	static final public String XMLNS_MANIFEST = "http://www.ibm.com/team/enterprise/package/manifest/"; //$NON-NLS-1$
	static final public String PACKAGE_NS_PREFIX = "package"; //$NON-NLS-1$
	/**
	 * Each element name joins the prefix, a colon and a local name, so this one is
	 * "package:packageResultUUID". Changing PACKAGE_NS_PREFIX changes every qualified name here
	 * together with ATTR_PACKAGE_NS.
	 */
	static final public String ELEMENT_BUILD_RESULT_UUID =  PACKAGE_NS_PREFIX + ":" + "packageResultUUID"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_BUILD_DEFINITION_UUID = PACKAGE_NS_PREFIX + ":" + "packageDefinitionUUID"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_LABEL = PACKAGE_NS_PREFIX + ":" + "label"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_TIMESTAMP = PACKAGE_NS_PREFIX + ":" + "timestamp"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_SUMMARY_WORK_ITEM_ID = PACKAGE_NS_PREFIX + ":" + "summaryWorkItemId"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_SUMMARY_WORK_ITEM_UUID = PACKAGE_NS_PREFIX + ":" + "summaryWorkItemUUID"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_MARKED_FOR_DELETION = PACKAGE_NS_PREFIX + ":" + "markedForDeletion"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_LOCATION = PACKAGE_NS_PREFIX + ":" + "location"; //$NON-NLS-1$ //$NON-NLS-2$
	static final public String ELEMENT_PACKAGE_MANIFEST = PACKAGE_NS_PREFIX + ":" + "manifest";	 //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Evaluates to "xmlns:package", the attribute name that declares the same prefix the element
	 * names above use.
	 */
	static final public String ATTR_PACKAGE_NS = "xmlns:" + PACKAGE_NS_PREFIX; //$NON-NLS-1$
	
}
