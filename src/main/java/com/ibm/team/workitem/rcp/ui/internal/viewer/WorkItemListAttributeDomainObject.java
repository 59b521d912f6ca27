package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * Holds a work item's values for one queryable attribute, together with the attribute and the
 * item. Nothing is validated, and with no setters the references never change after construction.
 */
public class WorkItemListAttributeDomainObject {
    
    private Object fValues = null;
    private IQueryableAttribute fQueryableAttribute = null;
    private IWorkItem fWorkitem = null;
    
    /**
     ** Constructor
     **
     ** @param aValues List of attribute values
     ** @param anAttribute Queryable Attribute
     ** @param anWorkItem Resolved Work Item
     **/
    public WorkItemListAttributeDomainObject(Object aValues, IQueryableAttribute anAttribute, IWorkItem anWorkItem)
    {
        fValues = aValues;
        fQueryableAttribute = anAttribute;
        fWorkitem = anWorkItem;
    }
    
    /**
     ** Returns the values
     ** 
     ** @return Object The List of attribute values
     **/
    public Object getValues() { return fValues; };
    
    /**
     ** Return the Queryable Attribute
     **
     ** @return IQueryableAttribute The Queryable Attribute
     **/
    public IQueryableAttribute getAttribute() { return fQueryableAttribute; };
    
    /**
     ** Returns the Workitem
     **
     ** @return IWorkItem The resolved Work Item
     **/
    public IWorkItem getWorkItem() { return fWorkitem; }
}
