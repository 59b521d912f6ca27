/*
 * Builds a release timeline under a named development line, creating the line if no line with that
 * name exists. The release is searched for by name among the line's top-level iterations. Only
 * when none matches does it create the release, its numbered iterations and their sprints, with
 * start and end dates laid end to end from the current time, plus a sprint plan for every
 * iteration and sprint. Names and counts come from configuration properties read at the start of
 * run.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

import java.sql.Date;

public class WorkItemCreateDevelopmentLine extends WorkItemUtils {

	@Override
	protected String run(String[] args) throws Exception {
		
		// Milliseconds in one day (86,400,000), used to turn day counts into Date offsets.
		final long MSEC_PER_DAY = 1000l*60l*60l*24l;
		
		String name = RTCConfiguration.getString("PARM_TIMELINE_NAME");
		if(name == null || name.equals("")) throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
		String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");
		
		int ITERATIONS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATIONS");
		int SPRINTS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATION_SPRINTS");
		int DAYS_PER_SPRINT = RTCConfiguration.getInteger("PARM_TIMELINE_SPRINT_DAYS");
		
		long start = System.currentTimeMillis();
		IDevelopmentLine devLine = getDevelopmentLine(name);
		if(devLine==null)
		{
			devLine = createDevelopmentLine(name, null, null);
		}
		
		// E.g. April 2009 Stream:
		// 	If ITERATIONS=2, SPRINTS=4, DAYS_PER_SPRINT=14
		//
		//  Creates following Timelines:
        //       April 2009 Stream
        //			Iteration 1
        //				Sprint 1.1
        //           		Sprint 1.2
        //          		Sprint 1.3
        //          		Sprint 1.4
        //       		Iteration 2
        //          		Sprint 2.1
        //          		Sprint 2.2
        //          		Sprint 2.3
        //          		Sprint 2.4
		

		IIterationHandle[] releases = devLine.getIterations();
		IIteration release = null;
		if(releases!=null)
		{
			for(int i=0; i<releases.length; i++)
			{
				// Each top-level iteration is fetched in full so its name can be compared; the
				// first one named like PARM_TIMELINE_RELEASE is taken.
				IIteration iteration = (IIteration)userState.teamRepository.itemManager().
									fetchCompleteItem(releases[i], 2, m_monitor);
				
				if(iteration.getName().equals(releaseName))
				{
					release = iteration;
					break;
				}
			}
		}
		if(release==null)
		{
			long currentStart = start;
			// Example: SPRINTS=4 and DAYS_PER_SPRINT=14 give a 56-day iteration; with ITERATIONS=2
			// the release spans 112 days.
			long iterationLength = (long)(SPRINTS*DAYS_PER_SPRINT)*MSEC_PER_DAY;  // duration of all Sprint's in 1 iteration
			long sprintLength = (long)(DAYS_PER_SPRINT)*MSEC_PER_DAY; // duration of 1 Sprint
			long releaseLength = iterationLength*(long)ITERATIONS;
	
			infoLog(LogLevel.FINER, "Creating Release: "+releaseName+
					   " with "+ITERATIONS+" iterations, "+
					   "with "+SPRINTS+" sprints per iteration, each Sprint being "
					   +DAYS_PER_SPRINT+" days long");
		
			release = createIteration(releaseName, devLine, null, new Date(currentStart), new Date(currentStart+releaseLength));
			
			for(int i=1; i<=ITERATIONS; i++)
			{
				// Each iteration starts at currentStart, which only moves inside the sprint loop,
				// so it begins where the previous iteration's sprints ended.
				IIteration iteration = createIteration("Iteration "+i+" ("+releaseName+")", devLine, release, new Date(currentStart), new Date(currentStart+iterationLength));
				createSprintPlan(iteration);
				
				for(int j=1; j<=SPRINTS; j++)
				{
					IIteration sprint = createIteration("Sprint "+i+"."+j+" ("+releaseName+")", devLine, iteration, new Date(currentStart), new Date(currentStart+sprintLength));
					// Advancing after each sprint makes sprints consecutive; after SPRINTS steps
					// currentStart is exactly one iterationLength later, the start of the next
					// iteration.
					currentStart += sprintLength;
					createSprintPlan(sprint);
				}
			}
			getPlan(releaseName); // log the development line plan
		}
		return null;
	}

}
