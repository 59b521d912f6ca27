/*
 * Launcher that passes six sequence classes, with DeveloperSequence listed twice, together with
 * all command-line arguments to driver. Its own runSequence only throws. Any exception from driver
 * is logged before the process exits with status 1.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;

public class MultiSequence extends RTCSequence {
	
	protected void runSequence() throws Exception {
		throw new Exception(this.getClass().getSimpleName() + " run shouldn't be called directly");		
	}
	
	public static void main(String[] args) {
		try {
			driver(new Class[]{CounterServiceSequence.class, DeveloperSequence.class, DeveloperSequence.class, BuildJavaSequence.class, FeedsSequence.class, ContributorSequence.class},args);
		} catch (Exception e) { SharedLogWriter.output("EXCEPTION: " + e.getMessage()); System.exit(1);}
	}
}
