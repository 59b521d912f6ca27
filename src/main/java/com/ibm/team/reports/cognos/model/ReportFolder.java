/*
 * Report container whose type string is "folder"; it keeps the inherited default name.
 */
package com.ibm.team.reports.cognos.model;

public class ReportFolder extends ReportContainer {

	public ReportFolder() {
		super();
	}

	public String getType() {
		return "folder";
	}
	
}
