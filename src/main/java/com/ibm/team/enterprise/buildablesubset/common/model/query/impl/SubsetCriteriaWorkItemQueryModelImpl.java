/*
 * Query model for subset criteria that select work items, with three boolean fields (dynamic,
 * includeChildren, includeImpacted) and two work item references, workItems and
 * additionalWorkItems. initProperties creates the boolean fields eagerly, while the references are
 * built lazily by their accessors under the instance lock and then cached. getReference maps the
 * two registered reference names to those accessors and passes all others to the superclass.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseSubsetCriteriaWorkItemQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class SubsetCriteriaWorkItemQueryModelImpl extends HelperQueryModelImpl
	implements BaseSubsetCriteriaWorkItemQueryModel.ManySubsetCriteriaWorkItemQueryModel, 
	BaseSubsetCriteriaWorkItemQueryModel.SubsetCriteriaWorkItemQueryModel
{
    public SubsetCriteriaWorkItemQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public BooleanField dynamic()
    {
        return dynamic;
    }

    public BooleanField includeChildren()
    {
        return includeChildren;
    }

    public BooleanField includeImpacted()
    {
        return includeImpacted;
    }

    /**
     * Returns the workItems reference model, building it on the first call and caching it in the
     * field.
     */
    public WorkItemQueryModelImpl workItems()
    {
        synchronized (this)
        {
            if (workItems == null)
            {
                workItems =  new WorkItemQueryModelImpl(_implementation, "workItems");
                // Passes false to setSingleValueRef before the model is stored, so callers only
                // ever see it with the flag already set.
                getImplementation(workItems).setSingleValueRef(false);
            }
            return workItems;
        }
    }

    /**
     * Follows the same pattern as workItems under the name "additionalWorkItems"; the two are
     * separate models even though they share a type.
     */
    public WorkItemQueryModelImpl additionalWorkItems()
    {
        synchronized (this)
        {
            if (additionalWorkItems == null)
            {
                additionalWorkItems =  new WorkItemQueryModelImpl(_implementation, "additionalWorkItems");
                getImplementation(additionalWorkItems).setSingleValueRef(false);
            }
            return additionalWorkItems;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // Each field is registered twice, in the name list and under the same key in the field
        // map; the three blocks differ only in name.
        dynamic = new BooleanField(_implementation, "dynamic");
		allFieldNames.add("dynamic");
		allFields.put("dynamic", dynamic);
        includeChildren = new BooleanField(_implementation, "includeChildren");
		allFieldNames.add("includeChildren");
		allFields.put("includeChildren", includeChildren);
        includeImpacted = new BooleanField(_implementation, "includeImpacted");
		allFieldNames.add("includeImpacted");
		allFields.put("includeImpacted", includeImpacted);
		// These names must match the strings tested in getReference, or lookups fall through to
		// the superclass.
		allReferenceNames.add("workItems");
		allReferenceNames.add("additionalWorkItems");
    }

    protected AbstractQueryPathModel getReference(String name)
    {
        if ("workItems".equals(name))
		{
			return workItems();
		}
		if ("additionalWorkItems".equals(name))
		{
			return additionalWorkItems();
		}
		return super.getReference(name);
    }

    /**
     * The boolean fields stay null until initProperties runs, and the reference fields stay null
     * until their accessor first runs.
     */
    private BooleanField dynamic;
    private BooleanField includeChildren;
    private BooleanField includeImpacted;
	private  WorkItemQueryModelImpl workItems;
	private  WorkItemQueryModelImpl additionalWorkItems;
}
