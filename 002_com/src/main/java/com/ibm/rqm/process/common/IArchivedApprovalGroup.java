/*
 * Declares the item type for an archived approval group: a simple item that records an approval
 * group id and links to a quality approval and a work item.
 */
package com.ibm.rqm.process.common;

import com.ibm.rqm.common.IQualityApprovalHandle;
import com.ibm.rqm.rqmprocess.common.model.RqmprocessPackage;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * An archived approval group of a quality approval.
 *
 */
@SuppressWarnings("restriction")
public interface IArchivedApprovalGroup extends ISimpleItem, IArchivedApprovalGroupHandle {

    /**
     * Resolved once, when the interface is initialized, from the item type registry using the
     * model's class name and the com.ibm.rqm.process namespace.
     */
    IItemType ITEM_TYPE =
            IItemType.IRegistry.INSTANCE.getItemType(RqmprocessPackage.eINSTANCE.getArchivedApprovalGroup().getName(),
                    "com.ibm.rqm.process"); //$NON-NLS-1$

    public UUID getApprovalGroupId();

    public void setApprovalGroupId(UUID id);

    public IQualityApprovalHandle getApproval();

    public void setApproval(IQualityApprovalHandle approval);

    public void setWorkItem(IWorkItemHandle workItem);

}
