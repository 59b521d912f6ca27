package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

/**
 * Deprecated progress computer which only counts primary plan items that are
 * neither auxiliary items nor non plan items.
 */
@Deprecated
public class ProgressComputer extends AbstractProgressComputer {
	
	public ProgressComputer(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progressInformation) {
		super(itemAccessor, progressInformation);
	}

	@Override
	protected boolean _visit(Object element) {
		// If the item is not a regular plan item exclude it.
		// For example, the UNASSIGNED bucket in the structure view is not an item.
		if (!fItemAccessor.isPlanItem(element)) {
			return false;
		}

		// If the item is a plan item but neither a bucket nor a structure element then
		// don't try to get the progress information from it.
		if (fItemAccessor.isAuxiliaryPlanItem(element)) {
			return false;
		}
		if (!fItemAccessor.isPrimaryElement(element)) {
			return false;
		}
		
		IPlanDuration planDuration= fItemAccessor.getDuration(element);
		// Only the TIME unit is tracked here. Complexity is never accumulated.
		if(fItemAccessor.isResolved(element)) {
			fProgressInformation.deltaCloseCount(1);
			if (!fItemAccessor.isTopLevelPlanItem(element)) {
				fProgressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, planDuration.getMilliseconds());
			}
		}
		else {
			fProgressInformation.deltaOpenCount(1);
			// Unlike NewProgressComputer, open top-level items also add their duration to steps
			// left.
			fProgressInformation.deltaStepsLeft(IProgressInformation.Unit.TIME, planDuration.getMilliseconds());
			if(planDuration.isSpecified() || fItemAccessor.isTopLevelPlanItem(element)) {
				fProgressInformation.deltaEstimateCount(IProgressInformation.Unit.TIME, 1);
			}
			// Keep the hierarchy of initially estimated work details as per specified top-level item.
			if (!fItemAccessor.isTopLevelPlanItem(element)) {
				fProgressInformation.deltaStepsDone(IProgressInformation.Unit.TIME, planDuration.getTimeSpent().getMilliseconds());
			}
		}
		// Always false, whatever the element.
		return false;
	}
	
}
