/*
 * Builds a release iteration tree on a named development line, with release, then iterations, then
 * sprints, all dated from the current time. An existing line is reused, or a new one is created.
 * If a top-level iteration with the release name already exists, nothing is created. Counts and
 * sprint length come from configuration.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

import java.sql.Date;

public class WorkItemCreateDevelopmentLine extends WorkItemUtils{

	@Override
	protected String run(String args[]) throws Exception{
		// This equals 86,400,000 and is computed in int arithmetic without overflow.
		final long MSEC_PER_DAY=1000*60*60*24;
		
		String name = RTCConfiguration.getString("PARM_TIMELINE_NAME");  
		if(name == null || name.equals(""))
			throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
		
		String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");  
		
		final int ITERATIONS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATIONS");  
		
		final int SPRINTS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATION_SPRINTS");
		
		final int DAYS_PER_SPRINT = RTCConfiguration.getInteger("PARM_TIMELINE_SPRINT_DAYS");
		
		long start = System.currentTimeMillis();

		IDevelopmentLine devLine = lookupDevelopmentLine(name);
		if(devLine == null)
			devLine = createDevelopmentLine(name, null, null);
		
		
		IIterationHandle releases[] = devLine.getIterations();
		IIteration release=null;
		if(releases != null)
			for(int i=0; i < releases.length; i++)
				{
				// Only the top-level iterations returned by getIterations are compared by name.
				IIteration iteration = (IIteration) userState.teamRepository.itemManager().fetchCompleteItem( releases[i], 2, m_monitor);
				if(iteration.getName().equals(releaseName))
					{
					release = iteration;
					break;
					}
				}
		
		if(release != null)
			{
			return null;
			}
		
		// create iterations and set dates
		long currentStart = start;
		// For example, with 3 sprints of 14 days, an iteration spans 42 days and the release spans
		// 42 times ITERATIONS days.
		long iterationLength = SPRINTS*DAYS_PER_SPRINT*MSEC_PER_DAY;
		long sprintLength = DAYS_PER_SPRINT*MSEC_PER_DAY;
		long releaseLength = iterationLength*ITERATIONS;
		
		infoLog(LogLevel.FINER, "Creating Release: "+releaseName+" with "+ITERATIONS+" iterations, with "+SPRINTS+" sprints per iteration, each Sprint being "+DAYS_PER_SPRINT+ " days long");
		
		release = createIteration(releaseName, devLine, null, new Date(currentStart), new Date(currentStart+releaseLength));
		for(int i=1; i <= ITERATIONS; i++)
			{
			// Each iteration starts at currentStart. The sprint loop advances currentStart, so
			// iteration i begins where the last sprint of iteration i-1 ended.
			IIteration iteration = createIteration("Iteration "+i+" ("+releaseName+")", devLine, release, new Date(currentStart), new Date(currentStart+iterationLength));
			for(int j=1; j <= SPRINTS; j++)
				{
				createIteration("Sprint "+i+"."+j+" ("+releaseName+")", devLine, iteration, new Date(currentStart), new Date(currentStart+sprintLength));
				currentStart += sprintLength;
				}
			}
		
		// The plan for the release is fetched only after the whole tree exists.
		getPlan(releaseName);
		
		return null; // if successful
	}
}
