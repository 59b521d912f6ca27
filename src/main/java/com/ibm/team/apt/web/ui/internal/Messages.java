/*
 * Localization bundle of status templates; StatusUtil fills the ${n} placeholders through
 * NLS.bind.
 */
package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public final static String StatusUtil_ERROR = "Error - ${0}"; //$NLS-StatusUtil_ERROR$
	/**
	 * Summary "A" and description "B" yield "A - B".
	 */
	public final static String StatusUtil_SUMMARY_DESCRIPTION = "${0} - ${1}"; //$NLS-StatusUtil_SUMMARY_DESCRIPTION$

}
