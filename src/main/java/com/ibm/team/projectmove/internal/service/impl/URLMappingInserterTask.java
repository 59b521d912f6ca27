/*
 * Runs one URL mapping insert as a project move task. The constructor captures a source URL, a
 * target URL and the mapping service, and execute hands them to addURLMapping together with an
 * optional status handle.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.common.TeamRepositoryException;

public class URLMappingInserterTask extends AbstractProjectMoveTask implements IProjectMoveTask {
    private String sourceLocation;
    private String targetLocation;
    private IProjectMoveStatusHandle projectMoveStatusHandle;
    private IProjectMoveMappingService mappingService;

    public URLMappingInserterTask(String sourceURL, String targetURL, IProjectMoveMappingService mappingService) {
        this.sourceLocation = sourceURL;
        this.targetLocation = targetURL;
        this.mappingService = mappingService;
        // Without a status handle, null is passed to addURLMapping as the third argument.
        this.projectMoveStatusHandle = null;
    }
    public URLMappingInserterTask(String sourceURL, String targetURL, IProjectMoveStatusHandle projectMoveStatus, IProjectMoveMappingService mappingService) {
        this.sourceLocation = sourceURL;
        this.targetLocation = targetURL;
        this.mappingService = mappingService;
        this.projectMoveStatusHandle = projectMoveStatus;
    }

    @Override
    protected void execute() throws TeamRepositoryException {
        // The fields are only assigned in the constructors, so the task performs the same insert
        // each time execute runs.
        mappingService.addURLMapping(this.sourceLocation, this.targetLocation, this.projectMoveStatusHandle);
    }
    
}
