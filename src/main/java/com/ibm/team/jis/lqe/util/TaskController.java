/*
 * Lets a controlling thread pause, resume or abort work that a task thread runs, by sharing atomic
 * flags the task polls at checkpoint. Pause can be toggled repeatedly, while abort has no reset.
 */
package com.ibm.team.jis.lqe.util;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskController implements ITaskController {
    private static final Log log = LogFactory.getLog(TaskController.class);
    
    private final static long PAUSE_SLEEP_TIME_MS = 1000;

    protected final AtomicBoolean _paused;
    protected final AtomicBoolean _aborted = new AtomicBoolean(false);
    protected final AtomicBoolean _blockedOnError = new AtomicBoolean(false);
    
    /**
     * Create a new task controller with an initial pause state
     */
    public TaskController(boolean paused) {
        // Starting paused holds the task at its first checkpoint until resume or abort is called.
        _paused = new AtomicBoolean(paused);
    }
    
    /**
     * Create a new task controller (unpaused)
     */
    public TaskController() {
        this(false);
    }

    /*
     * @see ITaskController#pause()
     */
    @Override
    public void pause() {
        // compareAndSet logs only on a real transition, so repeated pause calls stay silent.
        if (_paused.compareAndSet(false, true)) {
            if (log.isDebugEnabled()) {
                log.debug("Paused");
            }
        }
    }

    /*
     * @see ITaskController#resume()
     */
    @Override
    public void resume() {
        if (_paused.compareAndSet(true, false)) {
            if (log.isDebugEnabled()) {
                log.debug("Resumed");
            }
        }
    }
    
    /*
     * @see ITaskController#abort()
     */
    @Override
    public void abort() {
        if (_aborted.compareAndSet(false, true)) {
            if (log.isDebugEnabled()) {
                log.debug("Aborted");
            }
        }
    }

    /*
     * @see ITaskController#isAborted()
     */
    @Override
    public boolean isAborted() {
        return _aborted.get();
    }
    
     /*
     * @see ITaskController#isPaused()
     */
    @Override
    public boolean isPaused() {
        return _paused.get();
    }
    
    /*
     * @see ITaskController#checkpoint()
     */
    @Override
    public void checkpoint() throws TaskAbortedException, InterruptedException {
        // Each pass checks in a fixed order: abort wins over interruption, which wins over pause,
        // so an aborted task throws even while paused.
        while (true) {
            if (isAborted()) {
                throw new TaskAbortedException();
            }
            
            // Thread.interrupted clears the thread's interrupt flag as it reads it.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            
            if (!isPaused()) {
                return;
            }
            
            try {
                // While paused the task sleeps one second per pass, so a resume or abort takes
                // effect after up to about a second.
                Thread.sleep(PAUSE_SLEEP_TIME_MS);
            }  catch(InterruptedException ie) {
                // An interrupt during the sleep is rethrown as a fresh InterruptedException.
                throw new InterruptedException();
            }
            
            if (isAborted()) {
                throw new TaskAbortedException();
            }
            
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        }  
    }
}
