/*
 * Keys of the application-context map that ODAService fills and ServiceConnection reads back.
 */
package com.ibm.team.reports.service.oda;

public class Constants {

	public static final String DATAWAREHOUSE_SERVICE = "DATAWAREHOUSE_SERVICE";
	public static final String REPORT_SERVICE = "REPORT_SERVICE";
	public static final String PROJECT_AREA = "PROJECT_AREA";
	public static final String SHOW_ARCHIVED = "SHOW_ARCHIVED";
	public static final String SERVER_URL = "SERVER_URL";
}
