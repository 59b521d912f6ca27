package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.Severity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The result class for all Plan Item related Plan checks. 
 *
 * Provides means to add, display and clear error messages. 
 */
public class PlanItemPlanCheckReport extends CheckerReport {

	private final PlanItem fPlanItem;
	
	/**
	 * Problems keyed by problem id, so one report holds at most one problem per id. Stays null
	 * until the first problem is added.
	 */
	private Map<String, Problem> fProblems;
	private Problem fMostSevereProblem;

	public PlanItemPlanCheckReport(PlanItem planItem) {
		fPlanItem = planItem;
	}
	
	/**
	 * The map is copied, so adding or clearing on the copy leaves the source report's map
	 * unchanged; the Problem objects themselves are shared.
	 */
	public PlanItemPlanCheckReport(PlanItemPlanCheckReport report)  {
		fPlanItem = report.fPlanItem;
		if (report.fProblems != null) {
			fProblems = new HashMap<String,Problem>(report.fProblems);
		}
		fMostSevereProblem = report.fMostSevereProblem;
	}
	
	@Override
	public PlanItem getPlanElement() {
		return fPlanItem;
	}
	
	
	/**
	 * @return a copy of all problems reported, an empty collection if none. 
	 */
	public Collection<Problem> getProblems() {
		if (fProblems == null) {
			return Collections.emptyList();
		}
		return new ArrayList<Problem>(fProblems.values());
	}
	
	/**
	 * @return true if problems have been reported for the connected plan item.
	 */
	public boolean hasProblems() {
		if (fProblems == null || fProblems.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the most severe problem that was reported for the plan item,
	 * or null if none of the checks that created this report ever reported a problem
	 * @return the most severe problem or null.
	 */
	public Problem getMostSevereProblem() {
		return fMostSevereProblem;
	}
	
	/**
	 * Returns true if at least one problem has the given severity or a higher severity. 
	 */
	public boolean isSeverity(Severity severity) {
		if (fProblems == null) {
			return false;
		}
		for (Problem problem : fProblems.values()) {
			if (problem.isSeverity(severity)) {
				return true;
			}
		}
		return false;
	}
	
	public Problem getProblem(String problemDefinitionId) {
		return fProblems != null ? fProblems.get(problemDefinitionId) : null;
	}
	
	/**
	 * Linear scan over the problems. If several attribute problems match, which one is returned
	 * depends on HashMap order.
	 */
	public AttributeProblem getAttributeProblem(IPlanningAttribute attribute) {
		if (fProblems == null) {
			return null;
		}
		
		for (Iterator<Problem> it = fProblems.values().iterator(); it.hasNext();) {
			Problem problem = it.next();
			if (problem instanceof AttributeProblem) {
				if (((AttributeProblem) problem).getAttribute().equals(attribute)) {
					return (AttributeProblem) problem;
				}
			}
		}
		return null;
	}
	
	
	public void addProblem(Problem problem) {
		if (fProblems == null) {
			fProblems = new HashMap<String,Problem>();
		}
		// A problem with an id already present replaces the earlier entry.
		fProblems.put(problem.getProblemId(), problem);
		updateMostSevereProblem(problem);
	}
	
	public void clearProblems() {
		if (fProblems == null) {
			return;
		}
		fProblems.clear();
		fMostSevereProblem = null;
	}
	
	/**
	 * Clears problems with the given problem IDs
	 * @param problemDefinitionIds The problem IDs
	 */
	public void clearProblems(Collection<String> problemDefinitionIds) {
		if (fProblems == null) {
			return;
		}
		for (String id : problemDefinitionIds) {
			Problem removed = fProblems.remove(id);
			if (removed != null) {
				// Matches by Problem.equals, i.e. same plan element and definition, not by
				// identity or message.
				if (removed.equals(fMostSevereProblem)) {
					fMostSevereProblem = null;
				}
			}
		}
		// Rebuilt from the remaining problems only when the most severe one was removed; stays
		// null if none remain.
		if (fMostSevereProblem == null) {
			computeMostSevereProblem();
		}
	}
	
	private void updateMostSevereProblem(Problem problem) {
		if (fMostSevereProblem == null) {
			fMostSevereProblem = problem;
		} else if (fMostSevereProblem.getSeverity().compareTo(problem.getSeverity()) < 0) {
			fMostSevereProblem = problem;
		}
	}
	
	/**
	 * Requires fProblems to be non-null. It is only reached from clearProblems after that check,
	 * with fMostSevereProblem already null.
	 */
	private void computeMostSevereProblem() {
		for (Problem problem : fProblems.values()) {
			updateMostSevereProblem(problem);
		}
	}
	

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fPlanItem.hashCode();
		if (fProblems != null) {
			result = prime * result + fProblems.hashCode();
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		PlanItemPlanCheckReport other = (PlanItemPlanCheckReport) obj;
		// Reports match by work item id, not by PlanItem equality; fMostSevereProblem is not
		// compared.
		if (!fPlanItem.getWorkItemId().equals(other.fPlanItem.getWorkItemId())) {
			return false;
		}
		if (fProblems != null) {
			if (!fProblems.equals(other.fProblems)) {
				return false;
			}
		} else if (other.fProblems != null && !other.fProblems.isEmpty()) {
			return false;
		}
		
		return true;
	}
	
	
	
}
