/*
 * Report container that defaults its name to "Custom Report" and reports type "content".
 */
package com.ibm.team.reports.cognos.model;

public class ReportContent extends ReportContainer {

	public ReportContent() {
		super();
		this.setName("Custom Report");
	}

	public String getType() {
		return "content";
	}
	
}
