/*
 * Component id used by the item and helper type lookups, plus one message string.
 */
package com.ibm.team.reports.common;

public interface ReportConstants {

	public static final String REPORTS_COMPOENENT_ID = "com.ibm.team.reports";

	public static final String INFO_NOT_AVAILABLE = "info not available";

}
