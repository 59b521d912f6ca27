/*
 * Builds string-array paths that address values inside a work item proxy's data, such as
 * ["attributes", id, "content"]. PlanningWorkItemAttribute3.updateFromProxy passes such a path as
 * the argument to proxy.getValue, and the one shared INSTANCE is used for this.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItemAttribute;

public class PathBuilder extends DojoObject {
	public static final PathBuilder INSTANCE= new PathBuilder();

	/**
	 * The path starts with "attributes" and the attribute's internal id, and then a leaf key
	 * chosen by attribute type. For example, a STRING attribute with internal id "summary" gives
	 * ["attributes", "summary", "content"].
	 */
	public String[] buildFor(IWorkItemAttribute attribute) {
		String[] result = { "attributes", attribute.getInternalId() }; //$NON-NLS-1$
		WorkItemAttributeType attributeType = attribute.getAttributeType();
        switch (attributeType) {
        case STRING:
        case HTML:
        case TAGS:
        	JSArrays.push(result, "content"); //$NON-NLS-1$
            break;
        case ITEM:
            if (attribute instanceof WorkItemAttribute && ((WorkItemAttribute)attribute).isWorkItem()) {
                JSArrays.push(result, "itemId"); //$NON-NLS-1$
                // Only references to work items use "itemId". Any other ITEM attribute falls
                // through to the default "id" leaf.
                break;
            }
            //$FALL-THROUGH$
        default:
        	JSArrays.push(result, "id"); //$NON-NLS-1$
            break;
        }
		return result;
	}

	public String[] workflowAction() {
		return new String[] { "attributes", "workflowAction", "id" }; //$NON-NLS-1$
	}

	public String[] itemId() {
		return new String[] { "itemId" }; //$NON-NLS-1$
	}

	/**
	 * A null link type gives the bare "linkTypes" path. Otherwise the link type's item id is
	 * appended as a second segment.
	 */
	public String[] linkType(ILinkType linkType) {
		if (linkType != null) {
			return new String[] { "linkTypes", linkType.getItemId() }; //$NON-NLS-1$
		} else {
			return new String[] { "linkTypes" }; //$NON-NLS-1$
		}
	}
}
