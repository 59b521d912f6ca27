/*
 * Collects the per-item check reports for one plan, keyed by plan item, and supports copying,
 * merging and pruning. The engine copies the plan's current report before each run, and checks
 * write into the copy through createReport, getReport and removeReport. merge adds only items
 * missing here, and removeEmptyReports drops items with no problems.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.Severity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlanCheckReport extends CheckerReport {

	private ResolvedPlan fPlan;
	/**
	 * Holds at most one sub-report per plan item, keyed by the item that sub-report names.
	 */
	private Map<PlanItem, PlanItemPlanCheckReport> fCheckerReports;

	public PlanCheckReport(ResolvedPlan plan) {
		fPlan = plan;
		fCheckerReports = new HashMap<PlanItem, PlanItemPlanCheckReport>();
	}

	/**
	 * The plan reference is shared with the source report. Each item report is rebuilt through its
	 * own copy constructor and keyed by the element it names.
	 */
	public PlanCheckReport(PlanCheckReport report) {
		fPlan = report.fPlan;
		fCheckerReports = new HashMap<PlanItem, PlanItemPlanCheckReport>();
		for (PlanItemPlanCheckReport planItemReport : report.fCheckerReports.values()) {
			fCheckerReports.put(planItemReport.getPlanElement(), new PlanItemPlanCheckReport(planItemReport));
		}
	}

	@Override
	public PlanElement getPlanElement() {
		return fPlan;
	}

	public ResolvedPlan getPlan() {
		return fPlan;
	}

	public PlanItemPlanCheckReport getReport(PlanItem planItem) {
		return fCheckerReports.get(planItem);
	}

	public PlanItemPlanCheckReport removeReport(PlanItem planItem) {
		return fCheckerReports.remove(planItem);
	}

	/**
	 * Get-or-create, so repeated calls for the same item return the same instance.
	 */
	public PlanItemPlanCheckReport createReport(PlanItem planItem) {
		PlanItemPlanCheckReport result = fCheckerReports.get(planItem);
		if (result != null) {
			return result;
		}
		result = new PlanItemPlanCheckReport(planItem);
		fCheckerReports.put(planItem, result);
		return result;
	}

	/**
	 * Returns a snapshot array; changing the array does not change the map.
	 */
	public PlanItemPlanCheckReport[] getPlanItemCheckReports() {
		Collection values = fCheckerReports.values();
		return (PlanItemPlanCheckReport[])values.toArray(new PlanItemPlanCheckReport[values.size()]);
	}
	
	/**
	 * Existing entries win, and reports from other are added by reference, not copied. Example:
	 * this report has item A and other has A and B; afterwards this report keeps its own A and
	 * adds other's B.
	 */
	public void merge(PlanCheckReport other) {
		PlanItemPlanCheckReport[] others = other.getPlanItemCheckReports();
		for (int i = 0; i < others.length; i++) {
			PlanItemPlanCheckReport report = others[i];
			if (!fCheckerReports.containsKey(report.getPlanElement())) {
				fCheckerReports.put(report.getPlanElement(), report);
			}
		}
	}
	
	/**
	 * True as soon as any item report matches. An empty report returns false.
	 */
	public boolean isSeverity(Severity severity) {
		for (PlanItemPlanCheckReport report : fCheckerReports.values()) {
			if (report.isSeverity(severity)) {
				return true;
			}
		}
		return false;
	}
	
	public void removeEmptyReports() {
		// Removing through the iterator avoids a ConcurrentModificationException while the entry
		// set is being walked.
		for (Iterator<Map.Entry<PlanItem, PlanItemPlanCheckReport>> iterator = fCheckerReports.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<PlanItem, PlanItemPlanCheckReport> entry = iterator.next();
			if (!entry.getValue().hasProblems()) {
				iterator.remove();
			}
		}
	}
}
