/*
 * Decides, just before each item is saved into the target repository during a project move,
 * whether the source item goes in as-is. preSaveItemInTarget routes by item type: contributors and
 * any other types come back unchanged, while contributor details are checked against the target
 * through the inherited itemExists. When such details already exist, the method records an
 * already-exists copy status and returns null instead of the item.
 */
package com.ibm.team.projectmove.internal.handler.impl;

import com.ibm.team.projectmove.handler.AbstractProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatusCode;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

public class RepositoryProjectMoveTargetHandler extends AbstractProjectMoveTargetHandler {

    @Override
    public IItem preSaveItemInTarget(IItem sourceItem, boolean isCurrent, InputStream inputStream,
            boolean[] mayCommitItem, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
         // Item types are compared with equals on getItemType, so an item matches only one branch
         // and contributors are tested first.
         if (isContributor(sourceItem)) {
            return preSaveContributorInTarget(sourceItem);
        } else if (isContributorDetails(sourceItem)) {
            return preSaveContributorDetailsInTarget(sourceItem, itemCopyStatus);
        }

        // Any item that is neither a contributor nor contributor details is handed back unchanged.
        return sourceItem;
    }

    /**
     * If the contributor details already exist in the target, sets the ITEM_ALREADY_EXISTS_LITERAL
     * copy status and returns null.
     */
    private IItem preSaveContributorDetailsInTarget(IItem sourceItem, ItemCopyStatus itemCopyStatus)
            throws TeamRepositoryException {
        if (isContributorDetailsPresentInRepo(sourceItem)) {
            itemCopyStatus.setCopyStatus(ItemCopyStatusCode.ITEM_ALREADY_EXISTS_LITERAL);
            return null;
        }
        return sourceItem;
    }

    private IItem preSaveContributorInTarget(IItem sourceItem) {
        // Contributors get no existence check, unlike contributor details.
        return sourceItem;
    }

    private boolean isContributor(IItem sourceItem) {
        return (sourceItem.getItemType().equals(IContributor.ITEM_TYPE));
    }

    private boolean isContributorDetails(IItem sourceItem) {
        return (sourceItem.getItemType().equals(IContributorDetails.ITEM_TYPE));
    }

    private boolean isContributorDetailsPresentInRepo(IItem contributorDetailsPersonalItem)
            throws TeamRepositoryException {
        // A TeamRepositoryException from itemExists is not caught here; it propagates out of
        // preSaveItemInTarget.
        return itemExists(contributorDetailsPersonalItem);
    }

}
