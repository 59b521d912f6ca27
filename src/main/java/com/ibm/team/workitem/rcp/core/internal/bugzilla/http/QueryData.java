/*
 * Accumulates ReportData entries and Status errors in two separate lists, and returns the reports
 * as a typed array in the order they were added.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.http;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;

public class QueryData {
	List reports = new ArrayList();

	private List errors = new ArrayList();

	public void addBug(ReportData report) {
		reports.add(report);
	}

	public void addError(Status status) {
		errors.add(status);
	}

	public ReportData[] getReportDatas() {
		// The cast is needed because the raw List's toArray returns Object[]; an exactly sized
		// array is filled in place.
		return (ReportData[]) reports.toArray(new ReportData[reports.size()]);
	}

}
