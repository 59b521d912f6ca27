/*
 * Claims attributes of type "workItem", and also any "reference" attribute whose link end point
 * refers to work items. Unlike QueryableAttributes, it does not check whether the link type is a
 * valid work item link type before accepting the reference.
 */
package com.ibm.team.qp.workitem.services.types;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

public class WorkItemTypeService
    extends AbstractAttributeTypeService
    implements IWorkItemTypeService {
    
    @Override
    public boolean handlesAttribute(IQueryableAttribute attribute) {
        // The plain type check runs first, so "workItem" attributes are accepted without any cast.
        if (handlesAttributeType(attribute.getAttributeType())) {
            return true;
        }
        // We add support for references to work items.
        if ("reference".equals(attribute.getAttributeType())) {
            // The cast assumes every attribute typed "reference" is a QueryableLinkAttribute; any
            // other class would throw ClassCastException here.
            QueryableLinkAttribute linkAttribute = (QueryableLinkAttribute) attribute;
            IEndPointDescriptor endPointDescriptor = linkAttribute.getEndPointDescriptor();
            IItemType referencedItemType = endPointDescriptor.getReferencedItemType();
            // True only when the referenced item type equals the work item type, so references to
            // other item types are refused.
            return IWorkItem.ITEM_TYPE.equals(referencedItemType);
        }
        return false;
    }

    @Override
    public boolean handlesAttributeType(String type) {
        return "workItem".equals(type);
    }
    
}
