/*
 * Holds at most one ProjectMoveTaskManager, created lazily on the first appendTask and guarded by
 * this service's monitor. stopTaskManager stops that manager and drops the reference, so a later
 * appendTask builds a fresh manager, whose constructor starts its own runner.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.internal.service.IProjectMoveTaskManagerService;
import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;

/**
 * Default service implementation of the Project Move Task Manager Service
 */
public class ProjectMoveTaskManagerService extends AbstractService implements IProjectMoveTaskManagerService {
    private ProjectMoveTaskManager projectMoveTaskManager;

    private ProjectMoveTaskManager getTaskManager() {
    	// The description service is fetched outside the lock on every call but is used only when
    	// a new manager has to be created.
    	IServerDescriptionService descriptionService = getService(IServerDescriptionService.class);
        synchronized (this) {
            if (projectMoveTaskManager == null) {
                projectMoveTaskManager = new ProjectMoveTaskManager(descriptionService);
            }
            return projectMoveTaskManager;
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.service.IProjectMoveTaskManagerService#appendTask(com.ibm.team.projectmove.service.IProjectMoveTask)
     */
    public void appendTask(IProjectMoveTask task) {
        getTaskManager().appendTask(task);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.projectmove.internal.service.IProjectMoveTaskManagerService#stopTaskManager()
     */
    public void stopTaskManager() {
        synchronized (this) {
            if (projectMoveTaskManager != null) {
            	projectMoveTaskManager.stop();
            	projectMoveTaskManager = null;
            }
        }
    }
}
