/*
 * Suspends change sets in one workspace component, taking the workspace and component IDs from the
 * task's repository details and handing them to the user's changes task.
 */
package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;
import com.ibm.team.performance.rtc.tasks.scm.utils.ICreateFileAreaChangesTask;

/**
 * <p/>
 * suspend change sets in the workspace's component
 *
 */
public class Suspend extends RTCBaseTask implements SCMInterface {
    @Override
    public String run(String[] args) throws Exception {
        RTCUserState.RepositoryDetails details = getRepositoryDetails();
        // This is the same changes task that the Status and Unload tasks call through the user
        // state.
        ICreateFileAreaChangesTask task = userState.getChangesTask();
        task.suspendChangeSets(details.workspaceId, details.componentId);
        return null;
    }
}
