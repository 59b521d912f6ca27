/*
 * Creates one work item of the inherited wiType through the factory and stores it in
 * userState.workItem. Its target is either the release itself or one of the release's direct child
 * iterations. The release is refetched first so that its children are current before one is
 * picked.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

/*
 * Creates a single work item in the release or in one of its iterations
 */

public class WorkitemCreateSingleFromFactory extends WorkitemCreateFromFactory {
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}

	@Override
	protected String doOperation(String[] args) throws Exception {
		super.setup(args);
		RandomPickSelector iterationSelector = new RandomPickSelector("WorkitemCreateFromFactory.iterationSelector");
		
		// Attempt to select a random iteration 
		release = (IIteration) userState.teamRepository.itemManager().fetchCompleteItem(release.getItemHandle(), 2, m_monitor);
		IIteration iteration = null;
		// When iterationSelector.percent(25) is true, the release itself is the target; otherwise
		// a child iteration picked with userState.randomNums is used.
		if (iterationSelector.percent(25)) {
			iteration = release;
		} else {
			IIterationHandle[] iterationHandles = release.getChildren();
			int randomSelection = userState.randomNums.nextInt(iterationHandles.length);
			iteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(iterationHandles[randomSelection], 2, m_monitor);
		}
		
		// The name joins the display name and "Factory" with no separator, so a "Story" type
		// yields "StoryFactory " followed by the date stamp.
		String workItemName = wiType.getDisplayName() + "Factory " + su.dateStamp();
		IWorkItem wi = makeWorkItemFromFactory(workItemName, wiType, null, iteration);			
		userState.workItem = wi;
				
		return null;
	}
}
