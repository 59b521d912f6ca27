package com.ibm.team.repository.common.utest.framework.utils;

/**
 * Simple stop watch for tracking the difference between time and memory
 * consumed during a period of execution.
 */
public class StopWatch
{
    /**
     * Creates a StopWatch with the given name. The creation of the stop watch
     * will constitute the starting time and memory consumption.
     * 
     * @param sName
     *            The name of the watch
     */
    public StopWatch(String sName)
    {
        this.sName = sName;
        // Start readings are taken on construction; there is no separate start method.
        lStartTime = System.currentTimeMillis();
        lStartFreeMemory = Runtime.getRuntime().freeMemory();
        lStartTotalMemory = Runtime.getRuntime().totalMemory();
    }
    
    /**
     * Retrieves the name of the stop watch, as set by the constructor.
     * 
     * @return the name of the watch
     */
    public String getName()
    {
        return sName;
    }
    
    /**
     * Retrieves the total amount of time between the stop watch's starting time
     * and the time at which stop() was invoked.
     * 
     * @return the total time logged by this StopWatch.
     */
    public long getElapsedTime()
    {
        // Before stop(), lFinishTime is still -1, so the result is negative. For example, a start
        // of 1000 gives -1001.
        return lFinishTime - lStartTime;
    }
    
    /**
     * Retrieves the total amount of memory that was consumed from the starting
     * time to the time at which stop() was invoked.
     * 
     * @return the total amount of memory consumed during execution
     */
    public long getConsumedMemory()
    {
        // This is the growth in used heap (total minus free). Free going from 100 to 60 MB while
        // total goes from 256 to 300 MB gives 40 + 44 = 84 MB. It is negative when memory was
        // reclaimed.
        return lStartFreeMemory - lFinishFreeMemory + (lFinishTotalMemory - lStartTotalMemory);
    }
    
    /**
     * Stops the timer without calling the GC.
     */
    public void stop()
    {
        stop(false);
    }
    
    /**
     * Stops the timer, possibly calling the GC first. Does nothing if the watch
     * has already been stopped.
     * 
     * @param runGc
     *            if the garbage collector should be scheduled to run
     */
    public void stop(boolean runGc)
    {
        // -1 marks a watch not yet stopped. Later calls keep the first readings.
        if (lFinishTime == -1)
        {
            // Time is read before the optional GC, so collection time is not counted as elapsed.
            lFinishTime = System.currentTimeMillis();
            
            if (runGc)
            {
                // This is only a request; the VM decides whether and how much to collect.
                Runtime.getRuntime().gc();
            }
            
            lFinishFreeMemory = Runtime.getRuntime().freeMemory();
            lFinishTotalMemory = Runtime.getRuntime().totalMemory();
        }
    }
    
    private String sName;
    
    private long lStartTime = -1;
    
    private long lFinishTime = -1;
    
    private long lStartFreeMemory = -1;
    
    private long lStartTotalMemory = -1;
    
    private long lFinishFreeMemory = -1;
    
    private long lFinishTotalMemory = -1;
    
}
