/*
 * Builds a tree of work items of the inherited type under the release, with the depth and the
 * number of siblings read from configuration. The item returned by
 * makeWorkItemBinaryTreeWithSiblings is recorded as userState.workItem.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkitemCreateTreeBinaryFromFactory extends WorkitemCreateFromFactory {

	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}

	@Override
	protected String doOperation(String[] args) throws Exception {
		super.setup(args);
		
		// Create a binary tree of workitems, many siblings
		String workItemName = wiType.getDisplayName() + "_BGen_";							
		
		Integer depth = RTCConfiguration.getInteger("PARM_WORKITEM_BINARY_TREE_DEPTH");
		Integer siblings =  RTCConfiguration.getInteger("PARM_WORKITEM_BINARY_TREE_SIBLINGS");
		// The name carries the depth: with depth 3 it is the type's display name followed by
		// "_BGen_Depth3". The null argument means the tree gets no parent.
		IWorkItem wi = makeWorkItemBinaryTreeWithSiblings(depth, siblings, workItemName + "Depth" + depth.toString(), wiType, null, release);			
		userState.workItem = wi;	

		return null;
	}
}
