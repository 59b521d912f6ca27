package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

/**
 * <p/>
 * status - list the status of changed files
 *
 */
public class Status extends RTCBaseTask {

    @Override
    protected String run(String[] args) throws Exception {
        // Always returns null, so this task produces no result text of its own.
        userState.getChangesTask().status();
        return null;
    }
}
