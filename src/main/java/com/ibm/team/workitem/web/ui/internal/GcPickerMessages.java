package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

/**
 * NLS message for the GC picker strings.
 * 
 * 
 */
@LocalizationBundle
public class GcPickerMessages extends DojoObject {

	/**
	 * Before you can associate a release with a global configuration, you must
	 * map OSLC link types to work item attributes of type deliverable. To map
	 * OSLC link types, navigate to the <a href='#'>Configuration
	 * Management>OSLC Link/Attribute Mapping tab</a>.
	 */
	public static final String LINK_TYPE_MAPPINGS_NOT_ESTABLISHED = "Before you can associate a release with a global configuration, you must map OSLC link types to work item attributes of type deliverable.  To map OSLC link types, navigate to the <a href='#'>Configuration Management>OSLC Link/Attribute Mapping tab</a>."; //$NON-NLS-1$

	/**
	 * Missing OSLC link/attribute mappings
	 */
	public static final String MISSING_OSLC_LINK_ATTRIBUTE_MAPPINGS = "Missing OSLC Link/Attribute Mappings"; //$NON-NLS-1$
}
