/*
 * Localizable message strings; this one marks plan elements made read-only after a drop into
 * another plan.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	public static final String ReadOnlyInPlanAttribute_OUT_OF_PLAN = "This work item has been moved to another plan."; //$NON-NLS-1$
	
}
