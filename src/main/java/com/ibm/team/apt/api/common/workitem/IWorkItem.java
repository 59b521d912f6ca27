package com.ibm.team.apt.api.common.workitem;

import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;

/**
 * IWorkItem is the base-class for all synthesized work-items and provides access to attribute values by their internal-ids.
 */
public interface IWorkItem extends IUIItem {

    // Hidden Members

    void setWorkingCopyObject( Object wcObject );

    <T> T getWorkingCopyObject( Class<T> wcClass );

    /**
     * Project area, type and workflow are handles and must be resolved before their details can be
     * read.
     */
    IUIItemHandle<IProjectArea> getProjectArea();

    IUIItemHandle<IWorkItemType> getWorkItemType();

    IUIItemHandle<IWorkflowInfo> getWorkflowInfo();

    /**
     * Values are keyed by the attribute's internal id, as returned by
     * IWorkItemAttribute.getInternalId, not by its public id.
     */
    Object getValue( String propertyId );

    void setValue( String propertyId, Object value );

    String getIdLabel();

}
