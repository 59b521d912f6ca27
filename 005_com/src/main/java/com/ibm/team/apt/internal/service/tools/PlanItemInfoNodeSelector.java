/*
 * Supplies the column selection, row mapping and extra filter for a work item data query whose
 * rows become PlanItemInfoNode objects. select fixes the column order that createWorkItemInfo
 * reads by index: 0 item id, 1 state id, 2 summary, 3 id, 4 project area id, 5 internal state, 6
 * work item type and 7 the optional group column. updatePredicate narrows the query to the UUIDs
 * set through addIncludes, so addIncludes has an effect only if it is called before the predicate
 * is built.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.internal.query.InListArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlanItemInfoNodeSelector implements ISelector<PlanItemInfoNode> {

    /**
     * May be null; then no group column is selected and every node gets a null group id.
     */
    GroupIdProviderFactory.IGroupIdProvider fGroupIdProvider;
    /**
     * Null means the query is not limited to particular work items.
     */
    UUID[] fIncludeWorkItems;

    public PlanItemInfoNodeSelector(GroupIdProviderFactory.IGroupIdProvider groupIdProvider) {
        fGroupIdProvider = groupIdProvider;
    }
    
    public void select(IDataQuery query, BaseWorkItemQueryModel.WorkItemQueryModel model) {
        List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
        selection.add(model.itemId());
        selection.add(model.stateId());
        selection.add(model.summary());
        selection.add(model.id());
        // Column 4; createWorkItemInfo drops any row where this value is null.
        selection.add(model.projectArea().itemId());
        selection.add(model.internalState());
        selection.add(model.workItemType());
        // The group column goes last, at index 7, and only when the provider supplies one.
        ISelectionElement groupSelector = fGroupIdProvider != null ? fGroupIdProvider.getSelectionElement(model) : null;
        if (groupSelector != null) {
            selection.add(groupSelector);
        }
        query.select(selection.toArray(new ISelectionElement[selection.size()]));
    }

    public PlanItemInfoNode createWorkItemInfo(IDataRow row) {
        UUID projectAreaUUID = row.getUUID(4);
        // Rows without a project area yield no node, so callers must handle a null result.
        if (projectAreaUUID == null) {
            return null;
        }
        
        // The handle is rebuilt from the item id and state id columns, 0 and 1.
        IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
        String summary = row.getString(2);
        int id = row.getInt(3);
        // The project area handle is created with a null state id, from the UUID alone.
        IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
        Identifier<IState> state = Identifier.create(IState.class, row.getString(5));
        String workItemType = row.getString(6);
        // The provider reads its own column at index 7, the position select gave it.
        String groupId = fGroupIdProvider != null ? fGroupIdProvider.getGroupId(row, 7) : null;
        return new PlanItemInfoNode(new AbstractPlanResolveHelper.PlanItemInfo(handle, summary, id, projectArea, state, workItemType), groupId);
    }

    
    public IPredicate updatePredicate(IPredicate predicate, List<Object> params, BaseWorkItemQueryModel.WorkItemQueryModel model) {
        if (fIncludeWorkItems != null) {
            InListArrayAdapter<UUID> includedItems = new InListArrayAdapter<UUID>(fIncludeWorkItems);
            // The included UUIDs go through _inLargeList with an array adapter rather than a plain
            // in-list.
            IPredicate inIncludedItems = model.itemId()._inLargeList(includedItems);
            // ANDed onto the incoming predicate, so the inclusion only narrows what the caller
            // already filters.
            predicate = predicate._and(inIncludedItems);
        }
        return predicate;
    }

    public void addIncludes(UUID[] includedWorkItems) {
        // Replaces any earlier include set; the array is stored as given.
        fIncludeWorkItems = includedWorkItems;
    }

}
