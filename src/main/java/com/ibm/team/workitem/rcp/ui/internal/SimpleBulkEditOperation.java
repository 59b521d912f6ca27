/*
 * Sets one work item attribute to a fixed value as a bulk edit, with the value's type checked once
 * at construction. apply writes it to each working copy's item and reports OK for that item.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SimpleBulkEditOperation implements IBulkEditOperation {
    
    protected final IAttribute fAttribute;
    private final Object fValue;
    
    public SimpleBulkEditOperation(IAttribute attribute, Object value) {
        // A null value skips the check, so null is accepted for any attribute; otherwise a
        // mismatched class makes Assert.isLegal throw.
        if(value != null) {
            Assert.isLegal(AttributeTypes.getAttributeType(attribute.getAttributeType()).getInstanceType().isAssignableFrom(value.getClass()));
        }
        fAttribute = attribute;
        fValue = value;
    }
    
    public IStatus apply(WorkItemWorkingCopy workItem, IProgressMonitor monitor) {
        workItem.getWorkItem().setValue(fAttribute, fValue);
        return new WorkItemChangeStatus(workItem.getWorkItem(), Status.OK_STATUS); 
    }

    public boolean hasChanges() {
        // Reports a change even when the item already holds this value.
        return true;
    }

    public String[] getProperties() {
        // One-element array holding the attribute's type string.
        return new String[]{fAttribute.getAttributeType()};
    }

}
