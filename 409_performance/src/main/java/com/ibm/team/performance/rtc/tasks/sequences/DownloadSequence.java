/*
 * Repeatedly downloads stream content for one build user. After BuildSetup and a throttle from
 * SEQ_RATE_DOWNLOAD, each run-length pass either runs the LoadDiskless task or unloads and then
 * loads.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.build.BuildLoad;
import com.ibm.team.performance.rtc.tasks.build.BuildSetup;
import com.ibm.team.performance.rtc.tasks.build.BuildUnload;
import com.ibm.team.performance.rtc.tasks.scm.LoadDiskless;

/**
 * Simple RTC/Jazz user workflow for downloading artifacts. 
 */
public class DownloadSequence extends RTCSequence {
	
	/**
	 * Static and mutable, so every instance in the JVM shares it; it is read on each pass, so a
	 * change takes effect from the next pass.
	 */
	public static Boolean loadDiskless = false;

	@Override
	public void runSequence() throws Exception {
		user.taskLoop( "start", 1);
		task( BuildSetup.class, new String[] { dataPool.get(
				"RepoUrl" ),
				dataPool.get( "UserName" ),
				dataPool.get( "Pwd" ),
				dataPool.get( "StreamId" ) } );
		
		taskRate( RTCConfiguration.getInteger( "SEQ_RATE_DOWNLOAD" ) ,
				  60 ,
				  1 );

		while ( !runLength.loopCompleted() ) {
			if ( loadDiskless ) {
				task( LoadDiskless.class );
			} else {
				task( BuildUnload.class);
				task( BuildLoad.class);
			}
		}
		task( Shutdown.class );
	}

	public static void main( String args[] ) {
		driver( DownloadSequence.class, args );
	}

}
