/*
 * Base target-side handler whose hooks accept everything by default. The pre- and post-split hooks
 * return null instead of a status, the item save hooks hand back the item they receive, and target
 * validation does nothing. Subclasses override only the hooks they need.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;
import com.ibm.team.serversplit.handler.IComponentTargetHandler;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractComponentTargetHandler extends AbstractServerSplitHandler implements IComponentTargetHandler {

    
    @Override
    public IStatus preServerSplitOnTarget(List<IItemHandle> projectAreas, String target) throws TeamRepositoryException {
        // Returns null rather than an OK status, unlike the source-side split hooks in
        // AbstractComponentSourceHandler.
        return null;
    }
    
    @Override
    public IStatus postServerSplitOnTarget(List<IItemHandle> projectAreas, String target) throws TeamRepositoryException {
        return null;
    }
 
    @Override
    public IItem preItemSaveOnTarget(IItem itemToSave, InputStream additionalContent, boolean[] mayCommit,
            ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {

        // The incoming item is returned as received, and mayCommit is left untouched.
        return itemToSave;
    }
    
    @Override
    public IItem postItemSaveOnTarget(IItem itemToSave, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
        return itemToSave;
    }
    
    @Override
    public void validateOnTarget(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) {
    }

}
