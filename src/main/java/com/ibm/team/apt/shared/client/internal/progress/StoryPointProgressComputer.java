/*
 * Adds story points and item counts from plan items into the shared progress information, one
 * element per call to _visit. An element counts only when it is a plan item, not auxiliary, and
 * primary. Each counted item raises either the closed count or the open count, and raises the
 * open-item estimate count when open. Its complexity is added to done or left points only when it
 * is a top-level item.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

public class StoryPointProgressComputer extends AbstractProgressComputer {

	public StoryPointProgressComputer(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progressInformation) {
		super(itemAccessor, progressInformation);
	}

	@Override
	protected boolean _visit(Object element) {
		// The three checks come first so that elements that are not counted plan items change no
		// totals.
		if (!fItemAccessor.isPlanItem(element)) {
			return false;
		}
		if (fItemAccessor.isAuxiliaryPlanItem(element)) {
			return false;
		}
		if (!fItemAccessor.isPrimaryElement(element)) {
			return false;
		}
		// The complexity of nested items is left out of the sums, which keeps each item's points
		// from being added more than once when it sits below another.
		boolean isTopLevelItem = fItemAccessor.isTopLevelPlanItem(element);

		long storyPts = fItemAccessor.getComplexity(element);

		if (fItemAccessor.isResolved(element)) {
			fProgressInformation.deltaCloseCount(1);
			if (isTopLevelItem) {
				fProgressInformation.deltaStepsDone(Unit.COMPLEXITY, storyPts);
			}
		} else {
			// Each open item raises the estimate count by one whatever its points, even zero;
			// resolved items never do.
			fProgressInformation.deltaEstimateCount(Unit.COMPLEXITY, 1);
			fProgressInformation.deltaOpenCount(1);
			if (isTopLevelItem) {
				fProgressInformation.deltaStepsLeft(Unit.COMPLEXITY, storyPts);
			}
		}
		return false;
	}

}
