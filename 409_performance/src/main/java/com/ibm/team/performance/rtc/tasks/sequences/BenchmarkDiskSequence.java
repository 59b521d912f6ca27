/*
 * Sets a task rate, then runs the BenchmarkDisk task over and over until the run length loop
 * completes, and ends with Shutdown; main hands this class to the shared driver.
 */
package com.ibm.team.performance.rtc.tasks.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rtc.tasks.scm.BenchmarkDisk;

/**
 * Test for disk io performance for SCM tool 
 */
public class BenchmarkDiskSequence extends RTCSequence {


    public void runSequence() throws Exception {
    	
        taskRate(1,1,60);
        
        while (!runLength.loopCompleted())
        {
        	task(BenchmarkDisk.class); 		
        }
    	
        task(Shutdown.class);

    }

    public static void main(String[] args)
    {
        driver(BenchmarkDiskSequence.class, args);
    }

}
