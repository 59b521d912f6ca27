package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

/**
 * Accumulates open/closed counts, time and complexity steps into fProgressInformation. In delayed
 * loading mode, an element whose children are not loaded yet contributes its own stored progress
 * summary instead.
 */
public class NewProgressComputer extends AbstractProgressComputer {

	/**
	 * Defaults to false, and then hasUnloadedChildren always answers false, so no stored summary
	 * is ever merged.
	 */
	boolean fDelayedChildrenLoading;
	
	public NewProgressComputer(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progressInformation) {
		super(itemAccessor, progressInformation);
	}

	public void setDelayedChildrenLoadingMode(boolean enableDelayedChildrenLoading) {
		fDelayedChildrenLoading= enableDelayedChildrenLoading;
	}

	@Override
	protected boolean _visit(Object element) {
		// If the item is not a regular plan item exclude it.
		// For example, the UNASSIGNED bucket in the structure view is not an item.
		if (!fItemAccessor.isPlanItem(element)) {
			return false;
		}

		// Auxiliary and non-primary elements are never counted themselves. They only report
		// whether unloaded children exist, and no summary is merged for them.
		if (fItemAccessor.isAuxiliaryPlanItem(element)) {
			// If the item is a plan item but neither a bucket nor a structure element then
			// don't try to get the progress information from it.
			return hasUnloadedChildren(element);
		}
		if (!fItemAccessor.isPrimaryElement(element)) {
			return hasUnloadedChildren(element);
		}

		// The element's own counts go in first, then its children's stored summary is added on
		// top.
		visitForInfo(element);

		// Visit the children, resp. take the children progress information.
		return handleUnloadedChildren(element);
	}

	protected boolean handleUnloadedChildren(Object element) {
		// The && order means the stored summary is read only when children are unloaded. A null
		// summary makes this return false.
		if (hasUnloadedChildren(element) && updateProgressInfo(fItemAccessor.getProgressInformation(element))) {
			// We have asynchronously loaded children
			// and the progress information is properly updated.
			return true;
		}
		return false;
	}
	
	
	/**
	 * Adds counts, steps and estimate counts for both units as deltas. Real time and descendant
	 * item ids are not merged. Returns false and changes nothing on null.
	 */
	public boolean updateProgressInfo(IProgressInformation progressInformation) {
		if(progressInformation != null) {
			fProgressInformation.deltaOpenCount(progressInformation.getOpenCount());
			fProgressInformation.deltaCloseCount(progressInformation.getCloseCount());
			fProgressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, progressInformation.getStepsDone(IProgressInformation.Unit.TIME));
			fProgressInformation.deltaStepsLeft(IProgressInformation.Unit.TIME, progressInformation.getStepsLeft(IProgressInformation.Unit.TIME));
			fProgressInformation.deltaEstimateCount(IProgressInformation.Unit.TIME, progressInformation.getEstimatedCount(IProgressInformation.Unit.TIME));
			fProgressInformation.deltaStepsDone(IProgressInformation.Unit.COMPLEXITY, progressInformation.getStepsDone(IProgressInformation.Unit.COMPLEXITY));
			fProgressInformation.deltaStepsLeft(IProgressInformation.Unit.COMPLEXITY, progressInformation.getStepsLeft(IProgressInformation.Unit.COMPLEXITY));
			fProgressInformation.deltaEstimateCount(IProgressInformation.Unit.COMPLEXITY, progressInformation.getEstimatedCount(IProgressInformation.Unit.COMPLEXITY));
			return true;
		}
		return false;
	}

	protected boolean hasUnloadedChildren(Object element) {
		if(fDelayedChildrenLoading) {
			if (fItemAccessor.hasUnloadedChildren(element)) {
				return true;
			}
		}
		return false;
	}
	
	protected void visitForInfo(Object element) {
		// open/close status
		if (fItemAccessor.isResolved(element)) {
			// Closed work item.
			fProgressInformation.deltaCloseCount(1);
		}
		else {
			// Open work item.
			fProgressInformation.deltaOpenCount(1);
		}
		
		// first handle time-based estimates
		visitForTime(element);
		// second handle complexity-based estimates
		visitForComplexity(element);
	}


	/**
	 * A null duration contributes nothing and is not counted as estimated. Top-level items add no
	 * time steps, and open ones always count as estimated.
	 */
	private void visitForTime(Object element) {
		boolean isTopLevelItem= fItemAccessor.isTopLevelPlanItem(element);
		
		IPlanDuration planDuration= fItemAccessor.getDuration(element);
		if(planDuration != null) {
			if(fItemAccessor.isResolved(element)) {
				if(!isTopLevelItem) {
					fProgressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, planDuration.getMilliseconds());
				}
			}
			else {
				// Keep the hierarchy of initially estimated work details as per specified top-level item.
				if (!isTopLevelItem) {
					fProgressInformation.deltaStepsLeft(IProgressInformation.Unit.TIME, planDuration.getMilliseconds());
					fProgressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, planDuration.getTimeSpent().getMilliseconds());
				}
				// Count the item as estimated if it has a specified duration or is a top level item.
				if(planDuration.isSpecified() || isTopLevelItem) {
					fProgressInformation.deltaEstimateCount(IProgressInformation.Unit.TIME, 1);
				}

			}
		}		
	}
	
	/**
	 * Here steps come only from top-level items, the reverse of visitForTime. An open top-level
	 * item with 5 points adds 5 left and one estimate. An open child with 0 points adds no steps
	 * but still one estimate.
	 */
	private void visitForComplexity(Object element) {
		boolean isTopLevelItem= fItemAccessor.isTopLevelPlanItem(element);

		long storyPts= fItemAccessor.getComplexity(element);
		
		if(fItemAccessor.isResolved(element)) {
			// only include items which are top level to avoid double/triple counting the done experience points.
			if(isTopLevelItem) {
				fProgressInformation.deltaStepsDone(IProgressInformation.Unit.COMPLEXITY, storyPts);
			}
		}
		else {
			// Keep the hierarchy of initially estimated work details as per specified top-level item.
			if (isTopLevelItem) {
				fProgressInformation.deltaStepsLeft(IProgressInformation.Unit.COMPLEXITY, storyPts);
			}
			// Count the item as estimated if it is not a top level item or has a complexity value.
			if(!isTopLevelItem || storyPts > 0) {
				fProgressInformation.deltaEstimateCount(IProgressInformation.Unit.COMPLEXITY, 1);
			}
		}
	}

}
