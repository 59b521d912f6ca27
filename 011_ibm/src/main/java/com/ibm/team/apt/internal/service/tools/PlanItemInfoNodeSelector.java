/*
 * Builds the query columns for plan item nodes and turns each result row back into a
 * PlanItemInfoNode. select() adds the columns in a fixed order, and createWorkItemInfo() reads
 * them back by that same position, so the two methods must change together. When addIncludes() has
 * been called first, updatePredicate() limits the query to those item UUIDs.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper.PlanItemInfo;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory.IGroupIdProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.internal.query.InListArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link ISelector} for {@link PlanItemInfoNode} data
 * used by {@link TopLevelPlanItemChooser}.
 * Queries parts of the work item plan data required for resolving
 * lower level plan items.
 */
public class PlanItemInfoNodeSelector implements ISelector<PlanItemInfoNode> {

	/**
	 * May be null; then no group column is selected and every node gets a null group ID.
	 */
	GroupIdProviderFactory.IGroupIdProvider fGroupIdProvider;

	/**
	 * Stays null until addIncludes() is called, which leaves the query unrestricted.
	 */
	UUID[] fIncludeWorkItems;
	
	public PlanItemInfoNodeSelector(IGroupIdProvider groupIdProvider) {
		fGroupIdProvider = groupIdProvider;
	}

	public void select(IDataQuery query, WorkItemQueryModel model) {
		// The order here fixes the row indices: item ID 0, state ID 1, summary 2, ID 3, project
		// area 4, internal state 5, type 6.
		final List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
		selection.add(model.itemId());
		selection.add(model.stateId());
		selection.add(model.summary());
		selection.add(model.id());
		selection.add(model.projectArea().itemId());
		selection.add(model.internalState());
		selection.add(model.workItemType());
		
		ISelectionElement groupSelector = fGroupIdProvider != null ? fGroupIdProvider.getSelectionElement(model) : null;
		// Added last, so the group value, when present, sits at row index 7.
		if (groupSelector != null) {
			selection.add(groupSelector);
		} 

		query.select(selection.toArray(new ISelectionElement[selection.size()]));
	}

	public PlanItemInfoNode createWorkItemInfo(IDataRow row) {
		UUID projectAreaUUID = row.getUUID(4);
		// Rows without a project area yield null, which TopLevelPlanItemChooser skips when filling
		// its map.
		if (projectAreaUUID == null)
			return null;

		IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
		String summary = row.getString(2);
		int id = row.getInt(3);
		IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
		Identifier<IState> state = Identifier.create(IState.class, row.getString(5));
		String workItemType = row.getString(6);

		String groupId = fGroupIdProvider != null ? fGroupIdProvider.getGroupId(row, 7) : null;

		return new PlanItemInfoNode(
				new PlanItemInfo(handle, summary, id, projectArea, state, workItemType), groupId);
	}

	public IPredicate updatePredicate(IPredicate predicate, List<Object> params, WorkItemQueryModel model) {

		// With includes of 3 UUIDs, an existing predicate P becomes P AND itemId in those 3; a
		// null predicate becomes just the in-list.
		if (fIncludeWorkItems != null) {
			InListArrayAdapter<UUID> includedItems = new InListArrayAdapter<UUID>(fIncludeWorkItems);
			IPredicate inIncludedItems = model.itemId()._inLargeList(includedItems);
			predicate = predicate == null ? inIncludedItems : predicate._and(inIncludedItems);
		}
		return predicate;
	}

	/**
	 * Sets the work item ID of items that are needed explicitly.  
	 * 
	 * @param includedWorkItems item UUIDs of items for which lower plan levels
	 *           details shall be returned.
	 */
	public void addIncludes(UUID[] includedWorkItems) {
		// Stores the given array as is, replacing any earlier one; it must be set before
		// updatePredicate() runs.
		fIncludeWorkItems = includedWorkItems;
	}

}
