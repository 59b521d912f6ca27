package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityCompile;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityPublishArtifacts;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityPublishLinks;
import com.ibm.team.performance.rtc.tasks.build.BuildActivityTesting;
import com.ibm.team.performance.rtc.tasks.build.BuildCompleteTeamBuild;
import com.ibm.team.performance.rtc.tasks.build.BuildEngineCheckRequests;
import com.ibm.team.performance.rtc.tasks.build.BuildLoad;
import com.ibm.team.performance.rtc.tasks.build.BuildSetup;
import com.ibm.team.performance.rtc.tasks.build.BuildStartTeamBuild;
import com.ibm.team.performance.rtc.tasks.build.BuildUnload;

/**
 * Sequence which reproduces the RTC build engine sequence: load, start a team build, run the build activities
 * and complete the build, checking the build engine requests between the steps.
 */
public class BuildJavaSequence
	extends RTCSequence {
	
	@Override
	public void runSequence() throws Exception {
		user.taskLoop( "start", 1 );
		// Setup runs once, before the loop. The four data-pool values are positional, in the order
		// RepoUrl, UserName, Pwd, StreamId.
		task( BuildSetup.class, new String[] { dataPool.get( "RepoUrl" ), 
											   dataPool.get( "UserName" ), 
											   dataPool.get( "Pwd" ), 
											   dataPool.get( "StreamId" ) } );
		
		// throttle the run
		taskRate( RTCConfiguration.getInteger( "SEQ_RATE_BUILD" )
				, 60
				, 1 );

		// Unload comes before load on every pass, including the first, so each pass repeats the
		// full unload, load and build cycle.
		while ( !runLength.loopCompleted() ) {
			task( BuildUnload.class );
			task( BuildLoad.class );
			
			// check the build engine requests between each build step
			task( BuildEngineCheckRequests.class);
			// Each build step is preceded by a request check, six per pass. Only
			// BuildCompleteTeamBuild has no check right before it.
			task( BuildStartTeamBuild.class);
			task( BuildEngineCheckRequests.class);
			task( BuildActivityPublishLinks.class );
			task( BuildEngineCheckRequests.class);
			task( BuildActivityCompile.class );
			task( BuildEngineCheckRequests.class);
			task( BuildActivityPublishArtifacts.class );
			task( BuildEngineCheckRequests.class);
			task( BuildActivityTesting.class);
			task( BuildEngineCheckRequests.class);
			// complete the build
			task( BuildCompleteTeamBuild.class);
		}

		// If a task call throws, runSequence exits here and Shutdown is not reached.
		task( Shutdown.class );
	}
	
	public static void main( String args[] ) {
		driver( BuildJavaSequence.class, args );		
	}
}
