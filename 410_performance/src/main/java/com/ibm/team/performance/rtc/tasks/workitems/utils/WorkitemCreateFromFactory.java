/*
 * Abstract base for tasks that generate work items. setup resolves the development line and the
 * release named in configuration, then stores the repository, work item client, working copy
 * manager and project categories in inherited fields and in userState. Only after that does it
 * read the work item type from the single argument. Subclasses call setup at the start of
 * doOperation, before they use wiType and release.
 */
package com.ibm.team.performance.rtc.tasks.workitems.utils;

import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItemType;

/*
 * WorkitemCreateFromFactory is the super class for running tests against plans.
 * USAGE:
 * REQUIRED RUNTIME ARGUMENT:
 * 
 * One of the strings: Defect Story Epic Task as the argument
 *  String[] args = new String[1];
 *  args[0] = "Story";
 *  
 * sets wiType to the workitem type of that name.
 *
 * REQUIRED PROPERTIES
 * PARM_TIMELINE_NAME names the development line, PARM_TIMELINE_RELEASE the release in it.
 */

public abstract class WorkitemCreateFromFactory extends WorkItemUtils {
	/**
	 * Stays null until recognizeArgs finds a matching type name.
	 */
	protected IWorkItemType wiType = null;
	protected IIteration release = null;
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}

	protected void recognizeArgs(String[] args) throws Exception {
		String[] types = { "Defect", "Story", "Epic", "Task" };
		// Exactly one argument is required. A single argument that matches no name throws nothing
		// and leaves wiType as it was. Matching ignores case, but getWorkItemType receives the
		// argument as given.
		if ((args != null) && (args.length == 1)) {
			for (int i = 0; i < types.length; i++) {
				if (types[i].equalsIgnoreCase(args[0])) {
					wiType = getWorkItemType(args[0]);
				}
			}
		} else {
			throw new Exception("Unrecognized argument or empty argument cannot set workitem type.");
		}
	}

	protected void setup(String[] args) throws Exception {
		String devLineName = RTCConfiguration.getString("PARM_TIMELINE_NAME");
		if ((devLineName != null) && (!devLineName.equals(""))) {
			IDevelopmentLine devLine = getDevelopmentLine(devLineName);
			if (devLine == null) {
				throw new Exception(
						"Unable to find DevelopmentLine " + devLineName + " in current project " + userState.projectName);
			}
		
			repo = userState.teamRepository;
			// Also stored in userState so that PlansWorkitemAttributeFactory.createResolution can
			// look up workflow info.
			wiService = userState.wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
			manager = wiService.getWorkItemWorkingCopyManager();
			findCategories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE, m_monitor);

			IIterationHandle[] releases = devLine.getIterations();
			String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");
			
			if (releases != null) {
				// Each iteration is fetched in full until the first one whose name exactly equals
				// PARM_TIMELINE_RELEASE.
				for (int i = 0; i < releases.length; i++) {
					IIteration iteration = (IIteration) userState.teamRepository.itemManager()
							.fetchCompleteItem(releases[i], 2, m_monitor);
					if (iteration.getName().equals(releaseName)) {
						release = iteration;
						break;
					}
				}
			}
			if (release == null) {
				throw new Exception("Unable to find release " + releaseName);
			} 
			// The argument is checked only after both the timeline and the release have been
			// found.
			recognizeArgs(args);
		} else {

			throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
		}

	}

	@Override
	protected String doOperation(String[] args) throws Exception {
		return null;
	}
}
