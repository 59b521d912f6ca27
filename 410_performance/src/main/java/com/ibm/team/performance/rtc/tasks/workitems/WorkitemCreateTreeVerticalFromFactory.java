package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkitemCreateTreeVerticalFromFactory extends
WorkitemCreateFromFactory {


	/* (non-Javadoc)
	 * @see com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory#run(java.lang.String[])
	 */
	@Override
	protected String run(String[] args) throws Exception {
	return runSuppressEvents(this, args);
	
	}

	

	/* (non-Javadoc)
	 * @see com.ibm.team.performance.rtc.tasks.base.RTCJobExecutionTask#doOperation(java.lang.String[])
	 * 
	 * This method wraps the makeWorkItemVerticalTree which creates all nodes in the tree.
	 * 
	 * The method gets the tree depth and the number of siblings from the configuration.
	 * The wiType is set from the task argument.
	 * 
	 */
	@Override
	protected String doOperation(String[] args) throws Exception {
		// Must run first, so that wiType and release are set before the tree is built.
		super.setup(args);
		Integer depth = RTCConfiguration.getInteger("PARM_WORKITEM_VERTICAL_TREE_DEPTH");
		Integer siblings = RTCConfiguration.getInteger("PARM_WORKITEM_VERTICAL_TREE_SIBLINGS");
		// For example, display name "Task" and depth 3 give "Task_VGen_Depth3".
		String workItemName = wiType.getDisplayName()+"_VGen_Depth" + depth.toString();
		IWorkItem wi = makeWorkItemVerticalTree(depth, siblings, workItemName, wiType, null, release);
		// Only the returned item is kept in userState.workItem.
		userState.workItem = wi;
		return null;
	}
}
