/*
 * Asks the user's changes task to show the change sets that still need check-in. The task itself
 * only delegates and returns null.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * <b>ShowChangeSets</b> find out what changes need to be checked in
 * 
 */
public class ShowChangeSets extends RTCBaseTask implements SCMInterface{
	
	protected String run(String[] args) throws Exception {
		
		ICreateFileAreaChangesTask changesTask = userState.getChangesTask();
		changesTask.showChangeSets();
		
		
		return null;
	}

}
