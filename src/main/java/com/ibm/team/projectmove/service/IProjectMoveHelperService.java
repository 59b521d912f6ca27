/*
 * Declares repository item operations used during a project move: fetching modified and historied
 * item states, checking existence, updating and deleting items, and recording item id and URL
 * mappings.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IProjectMoveHelperService {

    public IItemHandle[] fetchModifiedStates(IItemType type, UUID uuid) throws TeamRepositoryException;
    
    public IItem fetchHistoriedItemState(IItemHandle itemHandle, String[] skipProps) throws TeamRepositoryException;
    
    public boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException;

    public void updateItem(IManagedItem item) throws TeamRepositoryException;
    public void deleteItem(IItemHandle itemHandle) throws TeamRepositoryException;
    /**
     * Differs from the mapping service's version by taking a single namespace id and no provider
     * id or status handle.
     */
    public void addItemIdMapping(IItemHandle itemHandle1, IItemHandle itemHandle2,
            String namespaceId) throws TeamRepositoryException;

    /**
     * Unlike IProjectMoveMappingService.addURLMapping, this variant takes no status handle.
     */
    public void addURLMapping(String sourceURL, String targetURL) throws TeamRepositoryException;
	    
    public boolean isItemAssociatedWithProjectAreas(IItemHandle itemHandle, List<IItemHandle> projectAreas) throws TeamRepositoryException;
}
