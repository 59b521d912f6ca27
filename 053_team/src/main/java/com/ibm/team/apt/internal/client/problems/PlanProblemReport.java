/*
 * Holds the problem reports of one resolved plan, one PlanItemProblemReport per plan item, in a
 * HashMap keyed by the item. Checks call createReport to get or lazily add an item's report and
 * then add problems to it. removeEmptyReports drops items without problems, and isSeverity asks
 * whether any item report holds a problem of a given severity.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PlanProblemReport extends ProblemReport {

	private ResolvedPlan fPlan;
	/**
	 * Lookups depend on PlanItem's equals and hashCode.
	 */
	private Map<PlanItem, PlanItemProblemReport> fProblemReports;
	
	public PlanProblemReport(ResolvedPlan plan) {
		fPlan = plan;
		fProblemReports = new HashMap<PlanItem, PlanItemProblemReport>();
	}

	/**
	 * The copy gets its own map, and each item report is wrapped in a new PlanItemProblemReport.
	 * Adding or removing item reports in the copy therefore leaves the source's map untouched.
	 */
	public PlanProblemReport(PlanProblemReport planProblemReport) {
		fPlan = planProblemReport.fPlan;
		fProblemReports = new HashMap<PlanItem, PlanItemProblemReport>();
		for (PlanItemProblemReport report : planProblemReport.fProblemReports.values()) {
			fProblemReports.put(report.getPlanItem(), new PlanItemProblemReport(report));
		}
	}

	@Override
	public PlanElement getPlanElement() {
		return fPlan;
	}

	public ResolvedPlan getPlan() {
		return fPlan;
	}

	public PlanItemProblemReport getReport(PlanItem planItem) {
		return fProblemReports.get(planItem);
	}

	public PlanItemProblemReport removeReport(PlanItem planItem) {
		return fProblemReports.remove(planItem);
	}

	/**
	 * Get-or-create: repeated calls for the same item return the same instance, so problems from
	 * different checks gather in one report.
	 */
	public PlanItemProblemReport createReport(PlanItem planItem) {
		PlanItemProblemReport result = fProblemReports.get(planItem);
		if (result != null) {
			return result;
		}
		result = new PlanItemProblemReport(planItem);
		fProblemReports.put(planItem, result);
		return result;
	}

	public PlanItemProblemReport[] getPlanItemProblemReports() {
		Collection<PlanItemProblemReport> values = fProblemReports.values();
		return values.toArray(new PlanItemProblemReport[values.size()]);
	}
	
	/**
	 * Only items absent here are taken over, so an existing report here wins over the incoming
	 * one. Taken-over reports are put in as they are, not copied, and stay shared with the other
	 * report.
	 */
	public void merge(PlanProblemReport problemReport) {
		PlanItemProblemReport[] planItemProblemReports = problemReport.getPlanItemProblemReports();
		for (int i = 0; i < planItemProblemReports.length; i++) {
			PlanItemProblemReport report = planItemProblemReports[i];
			if (!fProblemReports.containsKey(report.getPlanItem())) {
				fProblemReports.put(report.getPlanItem(), report);
			}
		}
	}
	
	public boolean isSeverity(Problem.Severity severirty) {
		for (PlanItemProblemReport report : fProblemReports.values()) {
			if (report.isSeverity(severirty)) {
				return true;
			}
		}
		return false;
	}
	
	public void removeEmptyReports() {
		// Removing through the iterator deletes entries during the loop without a
		// ConcurrentModificationException.
		for (Iterator<Map.Entry<PlanItem, PlanItemProblemReport>> reportIter = fProblemReports.entrySet().iterator(); reportIter.hasNext();) {
			Map.Entry<PlanItem, PlanItemProblemReport> element = reportIter.next();
			if (!element.getValue().hasProblems()) {
				reportIter.remove();
			}
		}
	}
}
