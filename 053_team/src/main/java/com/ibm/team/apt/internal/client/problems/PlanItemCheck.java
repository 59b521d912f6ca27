package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base for checks that run on a set of plan items chosen by computeItemsToCheck from a changed
 * item and its delta.
 */
public abstract class PlanItemCheck extends PlanCheck {
	
	/**
	 * Returns the items that must be rechecked after the given item changed.
	 */
	public abstract Collection<PlanItem> computeItemsToCheck(PlanItem root, IPlanElementDelta delta);
	
	/**
	 * Run check for all <code>PlanElement</code>s that were passed into the <code>computeItemsToCheck</code> method.
	 * 
	 * @param reportsToUpdate the problem reports that should be updated
	 * @param planItems the plan elements for which the check must be run
	 * @param monitor the progress monitor
	 * @throws TeamRepositoryException 
	 */
	abstract public void run(PlanProblemReport reportsToUpdate, Collection<? extends PlanItem> planItems, IProgressMonitor monitor) throws TeamRepositoryException;
}
