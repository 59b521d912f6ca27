package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.Attribute;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A problem report for a specific plan item.
 */
public class PlanItemProblemReport extends ProblemReport {

	private PlanItem fPlanItem;
	/**
	 * Problems grouped by checker class, so one checker's problems can be replaced without
	 * touching others. The map stays null until the first problem is added.
	 */
	private Map<Class<? extends PlanCheck>, List<Problem>> fProblems;
	/**
	 * Cached highest-severity problem. It must be kept in step by every add and clear.
	 */
	private Problem fMostSevereProblem;
	
	public PlanItemProblemReport(PlanItem planItem) {
		fPlanItem = planItem;
	}
	
	/**
	 * Copies the map but shares the per-checker lists with the source. Adding a problem for a
	 * checker both reports already hold shows up in both.
	 */
	public PlanItemProblemReport(PlanItemProblemReport problemReport) {
		fPlanItem = problemReport.fPlanItem;
		if (problemReport.fProblems != null) {
			fProblems = new HashMap<Class<? extends PlanCheck>, List<Problem>>(problemReport.fProblems);
		}
		fMostSevereProblem = problemReport.fMostSevereProblem;
	}

	@Override
	public PlanElement getPlanElement() {
		return fPlanItem;
	}
	
	public PlanItem getPlanItem() {
		return fPlanItem;
	}
	
	/**
	 * Returns a new list in HashMap iteration order, so the order is unspecified.
	 */
	public List<Problem> getProblems() {
		if (fProblems == null) {
			return Collections.emptyList();
		}
		List<Problem> result = new ArrayList<Problem>();
		for (List<Problem> problems : fProblems.values()) {
			result.addAll(problems);
		}
		return result;
	}

	/**
	 * Returns the most severe problem.
	 * 
	 * @return the most severe problem, or <code>null</code> if no problem exists 
	 */
	public Problem getMostSevereProblem() {
		return fMostSevereProblem;
	}
	
	public void addProblem(Problem problem) {
		if (fProblems == null) {
			fProblems = new HashMap<Class<? extends PlanCheck>, List<Problem>>();
		}
		List<Problem> problems = fProblems.get(problem.getChecker());
		if (problems == null) {
			problems = new ArrayList<Problem>(2);
			fProblems.put(problem.getChecker(), problems);
		}
		problems.add(problem);
		updateMostSevereProblem(problem);
	}

	private void updateMostSevereProblem(Problem problem) {
		if (fMostSevereProblem == null) {
			fMostSevereProblem = problem;
		} else if (fMostSevereProblem.getSeverity().compareTo(problem.getSeverity()) < 0) {
			fMostSevereProblem = problem;
		}
	}

	/**
	 * Lists exist only after an add, so a non-empty map means at least one problem.
	 */
	public boolean hasProblems() {
		if (fProblems == null) {
			return false;
		}
		return !fProblems.isEmpty();
	}

	public boolean isSeverity(Problem.Severity severirty) {
		if (fProblems == null) {
			return false;
		}
		for (List<Problem> problems : fProblems.values()) {
			for (Problem problem : problems) {
				if (problem.isSeverity(severirty)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public AttributeProblem getAttributeProblem(Attribute attribute) {
		if (fProblems == null) {
			return null;
		}
		for (List<Problem> problems : fProblems.values()) {
			for (Problem element : problems) {
				if (element instanceof AttributeProblem && ((AttributeProblem)element).getAttribute().equals(attribute)) {
					return (AttributeProblem) element;
				}
			}
		}
		return null;
	}

	/**
	 * Removes all problems of this report.
	 */
	public void clearProblems() {
		if (fProblems == null) {
			return;
		}
		fProblems.clear();
		fMostSevereProblem = null;
	}

	/**
	 * Removes all problems of the scanner.
	 * @param checker the class of the scanner for which problems should be removed
	 */
	public void clearProblems(Class<? extends PlanCheck> checker) {
		if (fProblems == null) {
			return;
		}
		// Recomputes only when the removed list held the cached problem. The match uses
		// Problem.equals.
		List<Problem> removed = fProblems.remove(checker);
		if (removed != null) {
			if (removed.contains(fMostSevereProblem)) {
				// This might have been the most severe problem, compute the most severe again
				fMostSevereProblem = null;
				computeMostSevereProblem();
			}
		}
	}

	/**
	 * Removes all problems of the given scanners.
	 * @param checkers scanners for which the problems must be removed 
	 */
	public void clearProblems(Class<? extends PlanCheck>... checkers) {
		// Removes everything first and recomputes the cache once at the end.
		if (fProblems == null) {
			return;
		}
		for (Class<? extends PlanCheck> checker : checkers) {
			List<Problem> removed = fProblems.remove(checker);
			if (removed != null) {
				if (removed.contains(fMostSevereProblem)) {
					// This might have been the most severe problem, compute the most severe again
					fMostSevereProblem = null;
				}
			}
		}
		if (fMostSevereProblem == null) {
			computeMostSevereProblem();
		}
	}

	/**
	 * Removes all problems of the given scanners.
	 * @param checkers scanners for which the problems must be removed 
	 */
	public void clearProblems(Iterator<Class<? extends PlanCheck>> checkers) {
		if (fProblems == null) {
			return;
		}
		while (checkers.hasNext()) {
			Class<? extends PlanCheck> checker = checkers.next();
			List<Problem> removed = fProblems.remove(checker);
			if (removed != null) {
				if (removed.contains(fMostSevereProblem)) {
					// This might have been the most severe problem, compute the most severe again
					fMostSevereProblem = null;
				}
			}
		}
		if (fMostSevereProblem == null) {
			computeMostSevereProblem();
		}
	}

	/**
	 * Rebuilds the cache from the remaining problems and stops as soon as the cache holds an
	 * ERROR. The cache stays null when nothing remains.
	 */
	private void computeMostSevereProblem() {
		for (List<Problem> problems : fProblems.values()) {
			for (Problem problem : problems) {
				updateMostSevereProblem(problem);
				if (fMostSevereProblem.getSeverity() == Problem.Severity.ERROR) {
					// Stop searching once an error was found
					return;
				}
			}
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
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PlanItemProblemReport other = (PlanItemProblemReport) obj;
		// Plan item: Compare by work item Id
		if (!fPlanItem.getWorkItemId().equals(other.fPlanItem.getWorkItemId())) {
			return false;
		}
		if (fProblems != null) {
			if (!fProblems.equals(other.fProblems))
				return false;
		} else {
			// A null problem map counts as equal to an empty one.
			if (other.fProblems != null && !other.fProblems.isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
