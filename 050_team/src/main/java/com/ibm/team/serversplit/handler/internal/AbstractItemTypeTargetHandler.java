/*
 * Concrete item-type target handler that restates the component target defaults without checked
 * exceptions. Its split hooks return null and its save hooks return the item they were given.
 * DefaultItemTypeTargetHandler uses these defaults unchanged.
 */
package com.ibm.team.serversplit.handler.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.serversplit.common.dto.ItemCopyStatus;
import com.ibm.team.serversplit.handler.IItemTypeTargetHandler;

import java.io.InputStream;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Abstract implementation for Item Type target handler. 
 */
public class AbstractItemTypeTargetHandler extends AbstractComponentTargetHandler implements IItemTypeTargetHandler {

    @Override
    public IStatus preServerSplitOnTarget(List<IItemHandle> projectAreas, String target) {
        return null;
    }

    @Override
    public IStatus postServerSplitOnTarget(List<IItemHandle> projectAreas, String target) {
        return null;
    }

    @Override
    public IItem preItemSaveOnTarget(IItem itemToSave, InputStream additionalContent, boolean[] mayCommit,
            ItemCopyStatus itemCopyStatus) {
        // The item passes through unmodified, and mayCommit is not touched.
        return itemToSave;
    }

    @Override
    public IItem postItemSaveOnTarget(IItem itemSaved, InputStream additionalContent, boolean[] mayCommit,
            ItemCopyStatus itemCopyStatus) {
        return itemSaved;
    }

}
