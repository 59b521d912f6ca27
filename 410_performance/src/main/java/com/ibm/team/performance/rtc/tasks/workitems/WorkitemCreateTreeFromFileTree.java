package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.File;

/*
 * WorkitemCreateTreeFromFileTree is RTC JobExecutionTask for creating WorkItems tree hierarchy.
 * The task creates a hierarchy of Workitems that matches a fileTree whose root path
 * is read from PARM_WORKITEM_FILE_TREE_SOURCE_PATH.
 * 
 * The task accepts a single argument Defect, Story, Epic or Task to indicate which WorkItem type should comprise 
 * each level of the hierarchy.
 * 
 */

public class WorkitemCreateTreeFromFileTree extends WorkitemCreateFromFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.performance.rtc.tasks.workitems.utils.WorkitemCreateFromFactory#run(java.lang.String[])
	 */
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.performance.rtc.tasks.base.RTCJobExecutionTask#
	 * doOperation(java.lang.String[])
	 * 
	 * This method wraps the makeWorkItemTreeFromFileTree which creates the workitem tree from the file tree.
	 * 
	 * 
	 */
	@Override
	protected String doOperation(String[] args) throws Exception {

		// Must run first: setup resolves the release and sets wiType from args, and both are read
		// below.
		super.setup(args);
		// Prefix built from the type's display name, e.g. "Story" gives "Story_FileTree_".
		String workItemName = wiType.getDisplayName() + "_FileTree_";
		// The root of the tree is taken from PARM_WORKITEM_FILE_TREE_SOURCE_PATH.
		File fileHandle = new File(
				RTCConfiguration
						.getString("PARM_WORKITEM_FILE_TREE_SOURCE_PATH"));
		IWorkItem wi = makeWorkItemTreeFromFileTree(fileHandle, workItemName,
				wiType, null, release);
		// Only the returned item is kept in userState.workItem.
		userState.workItem = wi;
		return null;
	}

}
