/*
 * Configuration keys for severity and message, shared within this package.
 */
package com.ibm.team.workitem.shared.common.internal.providers;

import com.ibm.jdojo.lang.DojoObject;

public class ValidatorConstants extends DojoObject {

	final static String SEVERITY = "severity"; //$NON-NLS-1$
	final static String MESSAGE = "message"; //$NON-NLS-1$

}
