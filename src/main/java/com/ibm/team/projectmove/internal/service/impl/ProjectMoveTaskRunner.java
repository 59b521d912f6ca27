/*
 * Executes queued project move tasks one at a time on a single background thread. start launches
 * the worker only once. The worker keeps pulling from the task manager and runs each task under an
 * administrator service context, then puts the previous context back. stop clears the started
 * flag, interrupts the worker and joins it, and the worker first drains any tasks still pending.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.util.ThreadHelper;

/**
 * Runs queued project move tasks on a background thread.
 */
public class ProjectMoveTaskRunner {

    private final ProjectMoveTaskManager projectMoveTaskManager;

    private final IServerDescriptionService descriptionService;

    private Thread thread;

    /**
     * Volatile so the worker loop sees the false written by stopThread from another thread.
     */
    private volatile boolean started;

    public ProjectMoveTaskRunner(ProjectMoveTaskManager manager, IServerDescriptionService descriptionService) {
        this.projectMoveTaskManager = manager;
        this.descriptionService = descriptionService;
        started = false;
    }

    public void start() {
        // The lock on this makes the check and startThread atomic, so concurrent calls create one
        // worker.
        synchronized (this) {
            if (isStarted()) {
                return;
            }
            startThread();
        }
    }

    private boolean isStarted() {
        return started;
    }

    private void startThread() {
        this.thread = ThreadHelper.createThread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    try {
                        // The loop keeps running after stop while the manager still reports
                        // pending tasks. An interrupt from stopThread lands in the catch below,
                        // and the outer loop then re-checks this condition.
                        while (started || projectMoveTaskManager.hasPendingTasks()) {
                            IProjectMoveTask projectMoveTask = projectMoveTaskManager.getNextTask();
                            if (projectMoveTask != null) {
                                runTask(projectMoveTask);
                            }
                        }
                        break;
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }, "Run project move tasks", descriptionService);

        // Set before thread.start so the worker's first check sees true; otherwise it could exit
        // at once when the queue is empty.
        started = true;
        thread.start();
    }

    private void runTask(IProjectMoveTask moveTask) {
        TeamServiceContext oldContext = setAdminContext();
        try {
            moveTask.executeTask();
        } catch (Throwable exception) {
            // Any failure is printed and swallowed so one bad task does not end the worker loop.
            exception.printStackTrace();
            return;
        } finally {
            setContext(oldContext);
        }
    }

    private TeamServiceContext setAdminContext() {
        TeamServiceContext newContext = TeamServiceContext.duplicateContext();
        newContext.clear();
        newContext.setUserid("ADMIN");
        newContext.setContributorUUID(Contributor.ADMIN_UUID);
        newContext.setContributorRecordUUID(ContributorRecord.ADMIN_UUID);
        newContext.setContributorIdentities(new UUID[] {Contributor.ADMIN_UUID});
        return TeamServiceContext.setCurrent(newContext);
    }

    private void setContext(TeamServiceContext context) {
        TeamServiceContext tsc = TeamServiceContext.getCurrent();
        // The admin context is cleared before the saved one is reinstated.
        tsc.clear();
        TeamServiceContext.setCurrent(context);
    }

    public void stop() {
        synchronized (this) {
            if (!isStarted()) {
                return;
            }
            stopThread();
        }
    }

    public void stopThread() {
        started = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
        } finally {
            thread = null;
        }
    }
}
