package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.sequences.SequenceDriver;
import com.ibm.team.performance.rpp.base.tasks.Shutdown;

/**
 * Counter service sequence
 * 
 * This sequence driver runs ServerMonitor sequences on multiple hosts.
 */

public class CounterServiceSequence extends RTCSequence {

	@Override
	public void runSequence() throws Exception {
		// ServerMonitorSequence is run through driverMultiHost with this sequence and its user.
		// Shutdown runs only after that call returns.
		SequenceDriver driver = new SequenceDriver();
		// run the server monitor sequence on multiple hosts
		driver.driverMultiHost( this
							  , new Class[] { ServerMonitorSequence.class }
							  , user
							  , null );
		task( Shutdown.class );
	}
	
	public static void main( String args[] ) {
		driver( CounterServiceSequence.class, args );
	}
}
