/*
 * Holds the user-visible strings for the user and work item autocompleters, marked as a
 * localization bundle.
 */
package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins.autocompletematchers;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject{
	public static final String ContributorAutoCompleter_more_users_label = "More Users...";
	/**
	 * The ${0} and ${1} slots are filled in order where the label is used.
	 */
	public static final String ContributorAutoCompleter_user_label = "@${0} (${1})";
	public static final String WorkItemAutoCompleter_more_workitems_label = "More Work items...";
	public static final String WorkItemAutoCompleter_work_item_label = "${0}: ${1}";
	public static final String ContributorAutoCompleter_name = "user";
	public static final String WorkItemAutoCompleter_name = "work item";
	
}
