/*
 * Runs a task built by a subclass repeatedly, at a fixed rate, on a single-thread scheduler until
 * it is shut down. start creates a fresh executor, a fresh TaskController and the scheduled
 * future; stop tears all three down and asks the running task to abort through the controller.
 * setInterval applies a new rate by calling stop and then start. shutdown stops the service for
 * good, after which start and interval changes throw, so a new instance is needed to run again.
 * The lifecycle methods are synchronized on the instance, which keeps them from interleaving.
 */
package com.ibm.team.integration.lqe.lib.utils;

import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FixedIntervalService {

    private static final Log logger = LogFactory.getLog(FixedIntervalService.class.getName());

    private ScheduledExecutorService tpe;

    /**
     * Set once by shutdown and never cleared; start and setInterval check it.
     */
    private boolean shutdown = false;

    private final String name;

    protected int repeatInterval;

    protected TimeUnit repeatUnit;

    /**
     * Recreated on every start and handed to the runnable; stop uses it to ask a running task to
     * abort.
     */
    private TaskController taskController;

    private ScheduledFuture<?> future;

    /**
     * Constructor
     * 
     * @param name the name of the background service
     * @param repeatInterval how often the task is run
     * @param repeatUnit the time unit of repeatInterval
     */
    public FixedIntervalService(final String name, final int repeatInterval, final TimeUnit repeatUnit) {
        super();
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        if (repeatInterval <= 0) {
            throw new IllegalArgumentException("repeatInterval must not be > 0");
        }
        if (repeatUnit == null) {
            throw new IllegalArgumentException("repeatUnit must not be > 0");
        }
        this.repeatInterval = repeatInterval;
        this.name = name;
        this.repeatUnit = repeatUnit;
        this.taskController = null;
        this.tpe = null;
        this.future = null;
    }

    public synchronized void start() {
        if (isShutdown()) {
            throw new IllegalStateException("The background service was previously shutdown. A new instance must be used");
        }
        tpe = Executors.newScheduledThreadPool(1);
        taskController = new TaskController();
        // An initial delay of 0 runs the first task at once, and later runs start every
        // repeatInterval repeatUnit after the previous start. For example, 5 SECONDS gives runs at
        // 0, 5 and 10 s. A run that lasts longer than the interval delays the next one rather than
        // overlapping it.
        future = tpe.scheduleAtFixedRate(createNewRunnable(taskController), 0, repeatInterval, repeatUnit);
        logger.debug(MessageFormat.format("Starting background service for {0}.", name));
    }

    public final synchronized void setInterval(final int repeatInterval, final TimeUnit repeatUnit) {
        if (repeatInterval <= 0) {
            throw new IllegalArgumentException("repeatInterval must not be > 0");
        }
        if (repeatUnit == null) {
            throw new IllegalArgumentException("repeatUnit must not be > 0");
        }

        // If the interval is changing...
        if (!(this.repeatInterval == repeatInterval && this.repeatUnit.equals(repeatUnit))) {
            if (isShutdown()) {
                throw new IllegalStateException("The background service was previously shutdown. A new instance must be used");
            }
            logger.trace(MessageFormat.format("Changing repeat interval for background service {0} to {1} {2}", name, repeatInterval, repeatUnit));
            this.repeatInterval = repeatInterval;
            this.repeatUnit = repeatUnit;

            // Restart the background service
            stop();
            start();
        }
    }
    
    public long getRepeatInterval(TimeUnit desiredUnit) {
        // TimeUnit.convert truncates, so 90 SECONDS read in MINUTES gives 1.
        return (desiredUnit.convert(this.repeatInterval, this.repeatUnit));
    }

    protected synchronized void stop() {
        if (tpe != null) {
            // shutdownNow stops further scheduled runs and attempts to interrupt a running one,
            // before the controller-based abort below.
            tpe.shutdownNow();
        }
        tpe = null;
        if (future != null && !future.isDone()) {
            // if the runnable is still running, try to gracefully abort it
            if (taskController != null && !taskController.isAborted())
                taskController.abort();
            // tell the runnable that the future is cancelled
            if (!future.cancel(false)) {
                // block until the future is complete
                try {
                    future.get();
                } catch (Exception e) {
                    // no problem...
                    logger.debug(e);
                }
            }
        }
        // Clearing these lets a later start build fresh ones and makes repeated stop calls
        // harmless.
        future = null;
        taskController = null;
    }

    public final synchronized boolean isShutdown() {
        return shutdown;
    }

    public final synchronized void shutdown() {
        logger.debug(MessageFormat.format("Stopping background service for {0}.", name));
        // A second shutdown throws IllegalStateException rather than being ignored.
        if (!shutdown) {

            stop();
            shutdown = true;
        } else {
            throw new IllegalStateException("The heartbeat was previously shutdown. A new instance must be used");
        }
    }

    /**
     * Implementing class must provide an implementation of this method.
     * 
     * @param localTaskController the controller used to abort the task
     * @return a {@link Runnable} that can implement any task
     */
    protected abstract Runnable createNewRunnable(final TaskController localTaskController);

}
