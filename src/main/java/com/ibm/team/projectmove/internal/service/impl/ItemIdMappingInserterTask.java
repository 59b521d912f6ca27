/*
 * Project move task that records one source-to-target item id mapping through the mapping service
 * when it runs. The two constructors differ only in the status handle, which the shorter one sets
 * to null. All values are stored at construction and passed unchanged to addItemIdMapping in
 * execute.
 */
package com.ibm.team.projectmove.internal.service.impl;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.projectmove.service.IProjectMoveTask;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ItemIdMappingInserterTask extends AbstractProjectMoveTask implements IProjectMoveTask {

    private IItemHandle sourceItem;
    private IItemHandle targetItem;
    private String sourcePublicRepositoryURL;
    private String targetPublicRepositoryURL;

    private IProjectMoveStatusHandle projectMoveStatusHandle;
    private IProjectMoveMappingService projectMoveMappingService;

    public ItemIdMappingInserterTask(IItemHandle sourceItem, IItemHandle targetItem, String sourceRepositoryURL, String targetRepositoryURL, IProjectMoveMappingService mappingService) {
        this.sourceItem = sourceItem;
        this.targetItem = targetItem;
        this.sourcePublicRepositoryURL = sourceRepositoryURL;
        this.targetPublicRepositoryURL = targetRepositoryURL;
        // Without a status handle the mapping service receives null for it.
        this.projectMoveStatusHandle = null;
        this.projectMoveMappingService = mappingService;
    }

    public ItemIdMappingInserterTask(IItemHandle sourceItem, IItemHandle targetItem, String sourceRepositoryURL, String targetRepositoryURL, IProjectMoveStatusHandle statusHandle,
            IProjectMoveMappingService mappingService) {
        this.sourceItem = sourceItem;
        this.targetItem = targetItem;
        this.sourcePublicRepositoryURL = sourceRepositoryURL;
        this.targetPublicRepositoryURL = targetRepositoryURL;
        this.projectMoveStatusHandle = statusHandle;
        this.projectMoveMappingService = mappingService;
    }

    /**
     * Errors reported to this hook are only printed to standard error.
     */
    @Override
    protected void logError(TeamRepositoryException e) {
        e.printStackTrace();
    }

    @Override
    protected void execute() throws TeamRepositoryException {
        // Each run calls the mapping service once with both repository URLs, so running the task
        // twice requests the same mapping twice.
        projectMoveMappingService.addItemIdMapping(sourceItem, targetItem, sourcePublicRepositoryURL, targetPublicRepositoryURL, projectMoveStatusHandle);
    }
}
