/*
 * Checks each item just before it is saved on the target side of a project move: an item whose
 * handle already exists there is flagged as already existing, and any other item is handed back
 * unchanged.
 */
package com.ibm.team.connector.service.internal.projectmove;

import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatusCode;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

public class ConnectorProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler
{
    public IItem preSaveItemInTarget(IItem item, boolean isCurrent,
                                     InputStream additionalContent, boolean[] mayCommit,
                                     ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
        // Existence is judged only by the item handle. Other fields are not compared, so a
        // differing item with the same handle still counts as existing.
        if (itemExists(item.getItemHandle())) {
            itemCopyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_ALREADY_EXISTS_LITERAL);
            return null;
        } else {
            // The parameters mayCommit, additionalContent and isCurrent are left untouched on both
            // paths.
            return item;
        }
    }
}
