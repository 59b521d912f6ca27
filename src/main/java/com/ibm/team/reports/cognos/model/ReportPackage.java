/*
 * Report container whose type string is "package"; it keeps the inherited default name.
 */
package com.ibm.team.reports.cognos.model;

public class ReportPackage extends ReportContainer {

	public ReportPackage() {
		super();
	}

	public String getType() {
		return "package";
	}
	
}
