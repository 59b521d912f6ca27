/*
 * Decides whether a queryable work item attribute is supported, using checks in a fixed order. A
 * "reference" attribute passes only when its link type is a valid work item link type and its end
 * point refers to work items. Any other synthetic attribute fails. After that, the tags
 * identifier, a fixed set of attribute type names and enumeration types pass. The two sets are
 * static and are filled once when the class loads.
 */
package com.ibm.team.qp.workitem.services.internal.valueset;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.HashSet;
import java.util.Set;

public class QueryableAttributes {
    
    /**
     * Identifiers accepted by identifier alone, whatever their attribute type. They are checked
     * only after the synthetic test, so a synthetic attribute with one of these identifiers is
     * still refused.
     */
    @SuppressWarnings("serial")
    private static final Set<String> SUPPORTED_ATTRIBUTES = new HashSet<String>() {
        {
            add(IWorkItem.TAGS_PROPERTY);
        }
    };
    
    /**
     * Attribute type names accepted for non-synthetic attributes. "reference" is absent because it
     * is decided earlier, before the synthetic test.
     */
    @SuppressWarnings("serial")
    private static final Set<String> SUPPORTED_TYPES = new HashSet<String>() {
        {
            add("category");
            add("contributor");
            add("deliverable");
            add("interval");
            add("type");
            add("workItem");
        }
    };
    
    private static final boolean isSupportedReferenceAttribute(QueryableLinkAttribute attribute) {
        IEndPointDescriptor endPointDescriptor = attribute.getEndPointDescriptor();
        if (!WorkItemLinkTypes.isValidLinkType(endPointDescriptor.getLinkType().getLinkTypeId())) {
            // Unknown link type -- unsupported
            return false;
        }
        
        IItemType referencedItemType = endPointDescriptor.getReferencedItemType();
        // A valid link type whose end point refers to any item type other than work items is still
        // rejected.
        return IWorkItem.ITEM_TYPE.equals(referencedItemType);
    }
    
    public static boolean isSupported(IQueryableAttribute attribute) {
        // This check comes before the synthetic test, so a synthetic reference attribute can still
        // pass. The cast assumes every attribute typed "reference" is a QueryableLinkAttribute;
        // any other class would throw ClassCastException here.
        if ("reference".equals(attribute.getAttributeType())) {
            // Only support WorkItemLinkTypes linking to a WorkItemHandle
            return isSupportedReferenceAttribute((QueryableLinkAttribute) attribute); 
        }
        
        if (attribute.isSynthetic()) {
            // All other synthetic properties are not supported
            return false;
        }
        
        if (SUPPORTED_ATTRIBUTES.contains(attribute.getIdentifier())) {
            // Specific attributes we support as a special case
            return true;
        }
        
        if (SUPPORTED_TYPES.contains(attribute.getAttributeType())) {
            // Specific attribute types we support
            return true;
        }
        
        // Enumeration types are not fixed names, so they are matched through AttributeTypes rather
        // than through SUPPORTED_TYPES.
        if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
            return true;
        }
        
        return false;
    }
}
