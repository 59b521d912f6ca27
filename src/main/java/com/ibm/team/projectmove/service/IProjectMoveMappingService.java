/*
 * Declares how item id pairs and source-to-target URL pairs are recorded for a move, each tied to
 * a status handle, and how a target URL is looked up from its source.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProjectMoveMappingService {
    public void addItemIdMapping(IItemHandle itemHandle1, IItemHandle itemHandle2, String namespaceProviderId, 
            String namespaceId, IProjectMoveStatusHandle projectMoveStatusHandle) throws TeamRepositoryException;

    public void addURLMapping(String sourceURL, String targetURL, IProjectMoveStatusHandle projectMoveStatusHandle) throws TeamRepositoryException;
    public String getTargetURL(String sourceURL) throws TeamRepositoryException;
}
