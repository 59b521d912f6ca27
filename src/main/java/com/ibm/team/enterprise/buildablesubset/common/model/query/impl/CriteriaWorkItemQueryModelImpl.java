/*
 * Describes the query path for a criteria item that carries work items: three boolean fields and
 * two many-valued work-item references, all rooted at this model's _implementation. initProperties
 * records the field names and field objects in the caller's collections, and getReference maps a
 * recorded reference name back to its lazily built model. The boolean fields are only assigned
 * inside initProperties, so dynamic(), includeChildren() and includeImpacted() return null until
 * it has run. One class implements both the single and the many variant of the interface.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseCriteriaWorkItemQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class CriteriaWorkItemQueryModelImpl extends HelperQueryModelImpl implements BaseCriteriaWorkItemQueryModel.ManyCriteriaWorkItemQueryModel,
    BaseCriteriaWorkItemQueryModel.CriteriaWorkItemQueryModel {

    public CriteriaWorkItemQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }

    public BooleanField dynamic() {
        return dynamic;
    }

    private BooleanField dynamic;

    public BooleanField includeChildren() {
        return includeChildren;
    }

    private BooleanField includeChildren;

    public BooleanField includeImpacted() {
        return includeImpacted;
    }

    private BooleanField includeImpacted;

    /**
     * Built on the first call while holding this instance's lock, so concurrent callers share one
     * model; later calls return the cached one.
     */
    public com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl workItems() {
        synchronized (this) {
            if (workItems == null) {
                workItems = new com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl(_implementation, "workItems");
                // Flags the reference as multi-valued on the nested model's implementation rather
                // than leaving it single-valued.
                this.getImplementation(workItems).setSingleValueRef(false);
            }
            return workItems;
        }
    }

    private com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl workItems;

    public com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl additionalWorkItems() {
        synchronized (this) {
            if (additionalWorkItems == null) {
                additionalWorkItems = new com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl(_implementation, "additionalWorkItems");
                this.getImplementation(additionalWorkItems).setSingleValueRef(false);
            }
            return additionalWorkItems;
        }
    }

    private com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl additionalWorkItems;

    /**
     * Each boolean field is both appended to allFieldNames and put into allFields under the same
     * string, while the two references are only named; their models come from getReference when
     * asked for.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        dynamic = new BooleanField(_implementation, "dynamic");
        allFieldNames.add("dynamic");
        allFields.put("dynamic", dynamic);
        includeChildren = new BooleanField(_implementation, "includeChildren");
        allFieldNames.add("includeChildren");
        allFields.put("includeChildren", includeChildren);
        includeImpacted = new BooleanField(_implementation, "includeImpacted");
        allFieldNames.add("includeImpacted");
        allFields.put("includeImpacted", includeImpacted);
        allReferenceNames.add("workItems");
        allReferenceNames.add("additionalWorkItems");
    }

    /**
     * Resolves the names recorded in initProperties; any other name, including null, goes to the
     * superclass.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("workItems".equals(name)) return workItems();
        if ("additionalWorkItems".equals(name)) return additionalWorkItems();
        return super.getReference(name);
    }
}
