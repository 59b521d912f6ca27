/*
 * Fetches the iteration plan for userState.record through the shared iteration plan client and
 * logs its name at FINER.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;

@SuppressWarnings("restriction")
public class WorkItemPlansFetchPlan  extends RTCBaseTask {

    @Override
    protected String run(String[] args) throws Exception {

        // Falls back to a console progress monitor when the task was given none.
        ResolvedIterationPlan ip = userState.iterationPlanClient.fetchIterationPlan(userState.record,
                        m_monitor == null ? new SysoutProgressMonitor() : m_monitor);

        infoLog(LogLevel.FINER, ip.getName());

        return null;
    }
}
