package com.ibm.team.performance.rtc.tasks.scm;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.SCMInterface;

/**
 * <p/>
 * unload changes in fileAreaPath (the first argument, if given)
 *
 */
public class Unload extends RTCBaseTask implements SCMInterface {
    @Override
    public String run(String[] args) throws Exception {
        // A null or empty args array passes null as the path; any extra arguments are ignored.
        userState.getChangesTask().unload((args != null && args.length > 0 ? args[0] : null));
        return null;
    }
}
