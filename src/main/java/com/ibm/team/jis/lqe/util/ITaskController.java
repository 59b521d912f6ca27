package com.ibm.team.jis.lqe.util;

/**
 * Pause, resume and abort state that a running operation polls through checkpoint.
 */
public interface ITaskController {

    public boolean isPaused();

    public void pause();

    public void resume();

    public boolean isAborted();

    public void abort();
    
    /**
     * Checkpoint method that checks if an operation should be paused or aborted
     * @throws TaskAbortedException If operation is aborted
     * @throws InterruptedException if a waiting thread is interrupted
     */
    public void checkpoint() throws TaskAbortedException, InterruptedException;
}
