/*
 * Constant English strings for a date expression input: a label, sample expressions to show with
 * it, and an invalid-format error.
 */
package com.ibm.team.rtc.foundation.web.ui.widgets;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Message resources.
 * 
 */
public class Messages extends DojoObject {
    public final static String SAMPLEDATEEXPRESSIONTEXT1 = "Examples:"; //$NON-NLS-1$
	public final static String SAMPLEDATEEXPRESSIONTEXT2 = " 2013-10-21; <2013-10-21; today-1; >today+1"; //$NON-NLS-1$
	public final static String ERRORMESSAGE = "Use a valid format for the date expression."; //$NON-NLS-1$
}
