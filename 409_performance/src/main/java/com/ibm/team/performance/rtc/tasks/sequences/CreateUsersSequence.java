package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.scm.CreateUsers;
import com.ibm.team.performance.rtc.tasks.workitems.WorkItemSetup;

/**
 * Simple sequence to create a number of users and single sequence id.
 */
public class CreateUsersSequence 
	extends RTCSequence {

	@Override
	protected void runSequence() throws Exception {
		// Minutes to seconds, e.g. 5 becomes 300. If getInteger returns null, the unboxing here
		// throws NullPointerException.
		Integer rateDelaySecs = Configuration.getInteger( "PARM_COUNTER_RATE_MINS" ) * 60;
		
		// adjust the delay to the loop time recommended by the run length
		rateDelaySecs = (int) this.runLength.recommendLoopTime( rateDelaySecs );

		// Setup has to run before CreateUsers in the same sequence. The data-pool values are
		// positional.
		task( WorkItemSetup.class, new String[] { dataPool.get( "RepoUrl" ), //$NON-NLS-1$
			dataPool.get( "UserName" ),
			dataPool.get( "Pwd" ),
			dataPool.get( "StreamId" ) } );
		task( CreateUsers.class );
		task( Shutdown.class );
	}

	public static void main( String args[] ) {
		driver( CreateUsersSequence.class, args );
	}
}
