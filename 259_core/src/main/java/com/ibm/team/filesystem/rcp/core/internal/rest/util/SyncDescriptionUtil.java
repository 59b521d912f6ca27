/*
 * Builds the description for one element of the component sync model, found by its id, as a list
 * of category and value items in a DTO. getDescription chooses the content by the element's
 * runtime type: a conflict item gets several conflict lines, a component sync model gets one
 * content line, and anything else gets an empty item list.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.rest.parameters.ParmsSyncDescription;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionItemSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.DescriptionSyncDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.FilesystemRestClientDTOsyncFactory;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;

public class SyncDescriptionUtil {

    public static DescriptionSyncDTO getDescription(ParmsSyncDescription parms) {
        DescriptionSyncDTO result = FilesystemRestClientDTOsyncFactory.eINSTANCE.createDescriptionSyncDTO();

        Object element = SyncViewDTOUtil.find(ComponentSyncModel.getInstance(), parms.id);
        // The casts pick the overload at compile time. Conflict items are checked before the
        // model, and a null element fails both checks and reaches the Object overload.
        if (element instanceof IConflictItem) {
            setDescription(result, (IConflictItem)element);
        } else if (element instanceof IComponentSyncModel) {
            setDescription(result, (IComponentSyncModel)element);
        } else {
            setDescription(result, element);
        }

        return result;
    }

    /**
     * Adds items in a fixed order: the conflict type, then two information-plus-details lines with
     * the first flag set and then cleared, each followed by a resource line with no category, then
     * the resolve hint if one is present.
     */
    static void setDescription(DescriptionSyncDTO description, IConflictItem conflictItem) {
        addItem(description, Messages.FilesystemHTMLGenerator_81, LabelsUtil.getConflictType(conflictItem, false));
        addItem(description, Messages.FilesystemHTMLGenerator_82, LabelsUtil.getConflictInformation(conflictItem, true, false)
                + LabelsUtil.getDetails(conflictItem, true, false));
        addItem(description, null, LabelsUtil.getConflictLocalResource(conflictItem, true, null));
        addItem(description, Messages.FilesystemHTMLGenerator_83, LabelsUtil.getConflictInformation(conflictItem, false, false)
                + LabelsUtil.getDetails(conflictItem, false, false));
        addItem(description, null, LabelsUtil.getConflictAcceptedResource(conflictItem, true, null));
        String resolveHint = LabelsUtil.getResolveHint(conflictItem, false);
        // A null or empty hint adds no item, so a conflict item gets five items without a hint and
        // six with one.
        if (resolveHint != null && resolveHint.length() > 0) {
            addItem(description, Messages.FilesystemHTMLGenerator_84, resolveHint);
        }
    }

    static void setDescription(DescriptionSyncDTO description, IComponentSyncModel csm) {
        addItem(description, null, LabelsUtil.ContentDescription.getDescription(csm.getComponentSyncContexts(), true));

    }

    static void setDescription(DescriptionSyncDTO description, Object element) {
        // other elements get no description items
    }

    /**
     * Items are appended in call order; a null category, as the resource and content lines pass,
     * gives an item that has only a value.
     */
    static void addItem(DescriptionSyncDTO description, String category, String value) {
        DescriptionItemSyncDTO item = FilesystemRestClientDTOsyncFactory.eINSTANCE.createDescriptionItemSyncDTO();
        item.setCategory(category);
        item.setValue(value);
        description.getItems().add(item);
    }

}
