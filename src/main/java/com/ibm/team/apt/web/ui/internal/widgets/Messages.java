/*
 * Localization bundle of the English default strings for these widgets. ${0} and ${1} mark values
 * filled in where a string is used. The FutureLabel strings are drawn as placeholder labels, and
 * the LicenseMessagePage strings are the page title and the error text.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle 
public class Messages extends DojoObject  {

	/**
	 * The error text is drawn when loading fails with no retry left. The pending text is drawn
	 * when the item has not arrived after 500 ms.
	 */
	public static final String FutureLabel_ERROR_LABEL = "Error fetching item";
	public static final String FutureLabel_PENDING_LABEL = "Pending...";
	
	public static final String LicenseMessagePage_NO_READ_LICENSE = "None of the client access licenses assigned to you allow to view Plans.";
	public static final String LicenseMessagePage_TITLE = "License Check Failed";
	
	public static final String SummaryWidget_EMPTY = "--";
	public static final String SummaryWidget_ITERATION_ENDS = "Ends";
	public static final String SummaryWidget_ITERATION_ENDS_IN = "Ends in";
	public static final String SummaryWidget_ITERATION_ENDED_ON = "Ended on";
	public static final String SummaryWidget_ITERATION_STARTS_ON = "Starts on";
	/**
	 * For example, a ${0} of "Total" gives "Total:".
	 */
	public static final String SummaryWidget_LABEL = "${0}:";
	public static final String SummaryWidget_TODAY = "today";
	public static final String SummaryWidget_TOTALITEMS = "${0} items";
	/**
	 * For example, 120 and 50 give "120 items total, 50 loaded items".
	 */
	public static final String SummaryWidget_TOTAL_AND_LOADED_ITEMS = "${0} items total, ${1} loaded items";
	public static final String SummaryWidget_OPENCLOSEDITEMS = "${0} open, ${1} closed";
	
	
	public static final String SelectionDialogContent_OK = "OK";
	public static final String SelectionDialogContent_CANCEL = "Cancel";
	public static final String SelectionDialogContent_TYPEFILTERTEXT = "Type Filter Text";
}
