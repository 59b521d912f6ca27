package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base for checks that walk the plan element tree themselves instead of receiving a list of items
 * to check.
 */
public abstract class HierarchicalPlanElementCheck extends PlanCheck {
	
	/**
	 * Runs the check and records the detected problems in the given report.
	 * 
	 * @param current the problem report to update
	 * @param monitor the progress monitor
	 * @throws TeamRepositoryException 
	 */
	abstract public void run(PlanProblemReport current, IProgressMonitor monitor) throws TeamRepositoryException;

}
