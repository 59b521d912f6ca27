/*
 * Defines one user's script: enter the task loop named start, run Think with 10, then run
 * Shutdown; main passes this class to the inherited static driver.
 */
package com.ibm.team.performance.rpp.base.sequences;

import com.ibm.team.performance.rpp.base.tasks.Shutdown;
import com.ibm.team.performance.rpp.base.tasks.Think;

public class SimpleSequence extends TaskSequence {
    
    public static void main(String[] args) {
        driver( SimpleSequence.class, args );
    }
    
    @Override
    public void runSequence()
    throws Exception
    {
        user.taskLoop( "start", new Integer(1) );
        
        task ( Think.class, new Integer(10) );
        
        task(Shutdown.class);
    }
}
