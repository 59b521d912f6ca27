/*
 * Event category ids for creating, modifying and deleting templates and reports. All of them share
 * the reports eventCategory prefix.
 */
package com.ibm.team.reports.common;

public interface ReportEvents {

	public static final String EVENT_CATEGORY_CREATE_TEMPLATE = "com.ibm.team.reports.eventCategory.createTemplate";

	public static final String EVENT_CATEGORY_MODIFY_TEMPLATE = "com.ibm.team.reports.eventCategory.modifyTemplate";

	public static final String EVENT_CATEGORY_DELETE_TEMPLATE = "com.ibm.team.reports.eventCategory.deleteTemplate";

	public static final String EVENT_CATEGORY_CREATE_REPORT = "com.ibm.team.reports.eventCategory.createReport";

	public static final String EVENT_CATEGORY_MODIFY_REPORT = "com.ibm.team.reports.eventCategory.modifyReport";

	public static final String EVENT_CATEGORY_DELETE_REPORT = "com.ibm.team.reports.eventCategory.deleteReport";

	/**
	 * Gathers all six ids in one array, with the template categories first and the report
	 * categories after them. A new constant is included only if it is also added here.
	 */
	public static final String[] EVENT_CATEGORIES = {
			EVENT_CATEGORY_CREATE_TEMPLATE,
			EVENT_CATEGORY_MODIFY_TEMPLATE,
			EVENT_CATEGORY_DELETE_TEMPLATE,

			EVENT_CATEGORY_CREATE_REPORT,
			EVENT_CATEGORY_MODIFY_REPORT,
			EVENT_CATEGORY_DELETE_REPORT,
	};

}
