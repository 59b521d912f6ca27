/*
 * Runs a Callable<Boolean> on a fixed interval until it reports completion. For each run,
 * FixedIntervalService asks for a Runnable, and the Executor calls the controller's checkpoint and
 * then the task. A true result, an abort or an interrupt counts as finished, and any other
 * exception counts as unfinished.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class RetryService extends FixedIntervalService {
    private final Callable<Boolean> task;

    public RetryService(Callable<Boolean> task, int repeatInterval, TimeUnit timeUnit) {
        // The service is named after the task's simple class name. A null task throws
        // NullPointerException here.
        super(task.getClass().getSimpleName(), repeatInterval, timeUnit);
        this.task = task;
    }

    @Override
    protected Runnable createNewRunnable(ITaskController taskController) {
        return new Executor(task, taskController);
    }

    private static final class Executor implements Runnable {
        private final Callable<Boolean> task;
        private ITaskController taskController;

        private Executor(Callable<Boolean> task, ITaskController taskController) {
            this.task = task;
            this.taskController = taskController;
        }

        @Override
        public synchronized void run() {
            boolean done = false;
            try {
                taskController.checkpoint();
                // If the task returns null, booleanValue throws NullPointerException. The generic
                // catch sets done to false, so that run is retried.
                done = task.call().booleanValue();
            } catch (TaskAbortedException e) {
                done = true;
            } catch (InterruptedException e) {
                done = true;
            } catch (Exception e) {
                done = false;
            }

            // Throwing stops further scheduled runs once the task is finished
            if (done) {
                throw new RuntimeException();
            }
        }
    }
}
