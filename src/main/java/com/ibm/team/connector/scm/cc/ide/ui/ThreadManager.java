package com.ibm.team.connector.scm.cc.ide.ui;

/**
 * Utility wrapper to run a thread, singular (not Threads whose status can be manipulated by other Threads)
 */
public class ThreadManager 
{
    
    private ThreadManager()
    {
        
    }
    
    /**
     * Runs the designated Runnable as a synchronous Thread.
     * @param runnable the object to run as a synchronous thread
     */
    public static void runBgThreadSync(Runnable runnable)
    {
        final Thread bgThread = new Thread(runnable);
        bgThread.start();
        try {
            // join() blocks the caller until the runnable finishes. If the wait is interrupted,
            // this returns without waiting any longer while the thread keeps running.
            bgThread.join();
        } catch (InterruptedException except) {
            except.printStackTrace();
        }
    }
    
    /**
     * Runs the designated Runnable as an asynchronous Thread.
     * @param runnable the object to run as an asynchronous thread
     */
    public static void runBgThreadAsync(Runnable runnable)
    {
        // There is no join, so the caller continues at once and is not told when the runnable
        // ends.
        final Thread bgThread = new Thread(runnable);
        bgThread.start();
    }
}
