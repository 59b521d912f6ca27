package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Project Move Task Manager is used to manage the project move task queue, which is
 * processed by a {@link ProjectMoveTaskRunner}.
 *
 * Create a new project move task and call appendTask() to initiate the task.  To stop the Project Move Task Manager from running,
 * call stop().  When complete, the Project Move Task Manager can no longer be used; a new instance must be created.
 *
 */
public class ProjectMoveTaskManager {
    private static final int RUNNING = 0;
    private static final int STOPPED = 1;

    private final BlockingQueue<IProjectMoveTask> blockingProjectMoveTaskQueue;
    private final ProjectMoveTaskRunner projectMoveTaskRunner;
    private final Object lock = new Object();
    private int state = RUNNING;
    private int pending;

    /**
     * Construct a new Project Move Task Manager
     */
    public ProjectMoveTaskManager(IServerDescriptionService descriptionService) {
        blockingProjectMoveTaskQueue = new LinkedBlockingQueue<IProjectMoveTask>();
        this.pending = 0;
        this.projectMoveTaskRunner = new ProjectMoveTaskRunner(this, descriptionService);
        this.projectMoveTaskRunner.start();
    }

    /**
     * Obtain the next Project Move Task to execute
     *
     * @return Returns the next project move task to execute.  Waits until a task is available
     * @throws InterruptedException If interrupted while waiting
     */
    public IProjectMoveTask getNextTask() throws InterruptedException {
    	IProjectMoveTask task = this.blockingProjectMoveTaskQueue.take();
        synchronized (lock) {
            this.pending--;
        }
        return task;
    }

    /**
     * Stop the processing of Project Move Tasks.
     * <br/><br/>
     * Once stopped the Project Move Task Manager cannot be reused and another instance must be created.
     */
    public void stop() {
        synchronized (this.lock) {
            state = STOPPED;
        }
    	this.projectMoveTaskRunner.stop();
    }

    /**
     * Append a new Project Move Task for processing
     *
     * @param task The Project Move task to perform
     * @throws IllegalStateException If this manager has been stopped
     */
    public void appendTask(IProjectMoveTask task) {
        synchronized (this.lock) {
            if (state == STOPPED) {
                throw new IllegalStateException("Project Move Task Manager is already stopped");
            }
            ++this.pending;
        }

        this.blockingProjectMoveTaskQueue.add(task);
    }

    /**
     * @return True if there are pending Project Move Tasks; false otherwise
     */
    public boolean hasPendingTasks() {
        boolean hasPending;
        synchronized (this.lock) {
        	hasPending = this.pending > 0;
        }
        return hasPending;
    }

    /**
     * @return True if this manager is running; false otherwise
     */
    public boolean isRunning() {
        boolean isRunning;
        synchronized (this.lock) {
            isRunning = state == RUNNING;
        }
        return isRunning;
    }

    /**
     * @return True if this manager has been stopped; false otherwise
     */
    public boolean isStopped() {
        boolean isStopped;
        synchronized (this.lock) {
            isStopped = state == STOPPED;
        }
        return isStopped;
    }
}
