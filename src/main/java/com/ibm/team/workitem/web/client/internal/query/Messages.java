/*
 * Declares the display strings for the AND and OR query operators, in a class marked as a
 * localization bundle.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

//NLS_MESSAGEFORMAT_VAR
@LocalizationBundle
public class Messages extends DojoObject{

    public static /* string */final String OPERATOR_AND = "AND"; //$NON-NLS-1$

    public static /* string */final String OPERATOR_OR  = "OR"; //$NON-NLS-1$

}
