/*
 * Localization bundle of default English strings for a screen that maps link types or attributes.
 */
package com.ibm.team.workitem.web.process.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class WorkItemPLEConfigMessages extends DojoObject
{
	   /**
	    * Error text for a save attempt made when the mapping configuration data is null.
	    */
	   public final static String saveErrorMappingConfigBlank = "Mapping configuration data is null - configuration cannot be saved"; //$NON-NLS-1$
	   public final static String linkTypeLabel = "Link Type"; //$NON-NLS-1$
	   public final static String attributeLabel = "Attribute"; //$NON-NLS-1$
	   public final static String plannedForLabel = "Derived From Planned For"; //$NON-NLS-1$
	   /**
	    * Prompt offering the default link mappings when no mappings are found.
	    */
	   public final static String useDefaultMessage = "No mappings detected. Click here to use default link mappings"; //$NON-NLS-1$
}
