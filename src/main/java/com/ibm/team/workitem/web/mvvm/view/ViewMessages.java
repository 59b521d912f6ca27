/*
 * Declares user-facing view strings as constants in a class annotated as a localization bundle.
 */
package com.ibm.team.workitem.web.mvvm.view;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle()
public class ViewMessages extends DojoObject {
	public final static String retrievingResults = "Retrieving...";
	public final static String addAComment = "Add a comment...";
}
