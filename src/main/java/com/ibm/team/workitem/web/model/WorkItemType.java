/*
 * A work item type configuration item whose equals returns false for null or any non-WorkItemType
 * object and otherwise uses ConfigurationItem's comparison.
 */
package com.ibm.team.workitem.web.model;

import com.ibm.team.workitem.api.common.IWorkItemType;

/**
 * A work item type
 */
public class WorkItemType extends ConfigurationItem implements IWorkItemType {

    public WorkItemType(String identifier, String label) {
        super(identifier, label);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.web.model.ConfigurationItem#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof check keeps a type from matching a state or resolution with the same
        // identifier.
        if(o!=null && (o instanceof WorkItemType)) {
            return super.equals(o);
        }
        return false;
    }


}
