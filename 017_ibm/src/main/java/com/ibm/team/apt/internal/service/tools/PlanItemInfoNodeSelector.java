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

/**
 * The DataSelector for accessing {@link IWorkItem work items} as plan items,
 * i.e. we retrieve the data necessary for navigation in an {@link IPlan}.
 * <p>
 * To yield consistent data we return null for {@link #createWorkItemInfo(IDataRow)} for all work items that aren't
 * property set.
 */
public class PlanItemInfoNodeSelector implements ISelector<PlanItemInfoNode> {
	
	/**
	 * Optional group id provider; null means no group column is selected or read.
	 */
	GroupIdProviderFactory.IGroupIdProvider fGroupIdProvider;

	UUID[] fIncludeWorkItems;
	
	/**
	 * Creates a <code>PlanItemInfoNodeSelector</code> with an optional {@link IGroupIdProvider}.
	 * @param groupIdProvider An optional group id provider. This can be used to retrieve the
	 * group id for a plan item that may be part of an {@link IPlanGroupItem}.
	 */
	public PlanItemInfoNodeSelector(GroupIdProviderFactory.IGroupIdProvider groupIdProvider) {
		fGroupIdProvider = groupIdProvider;
	}

	public void select(IDataQuery query, BaseWorkItemQueryModel.WorkItemQueryModel model) {
		//
		// Any change here has to be reflected in #createWorkItemInfo() !!
		//
		List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
		selection.add(model.itemId());
		selection.add(model.stateId());
		selection.add(model.summary());
		selection.add(model.id());
		selection.add(model.projectArea().itemId());
		selection.add(model.internalState());
		selection.add(model.workItemType());
		// The group element goes last, so it lands at index 7, where createWorkItemInfo reads it.
		ISelectionElement groupSelector = fGroupIdProvider != null ? fGroupIdProvider.getSelectionElement(model) : null;
		if (groupSelector != null) {
			selection.add(groupSelector);
		}

		query.select(selection.toArray(new ISelectionElement[selection.size()]));
	}

	@Override
	public PlanItemInfoNode  createWorkItemInfo(IDataRow row) {
		//
		// Any change here has to be also reflected in #select() !!
		//
		UUID projectAreaUUID = (UUID)row.getUUID(4);
		// A row without a project area yields null instead of a node.
		if (projectAreaUUID == null) {
			return null;
		}
		// Column indices follow the order in select(): 0 item id, 1 state id, 2 summary, 3 id, 4
		// project area, 5 internal state, 6 work item type, 7 group id.
		IWorkItemHandle handle = (IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
		String summary = row.getString(2);
		int id = row.getInt(3);
		IProjectAreaHandle projectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
		Identifier<IState> state = Identifier.create(IState.class, row.getString(5));
		String workItemType = row.getString(6);
		String groupId = fGroupIdProvider != null ? fGroupIdProvider.getGroupId(row, 7) : null;		
		return new PlanItemInfoNode(new AbstractPlanResolveHelper.PlanItemInfo(handle, summary, id, projectArea, state, workItemType), groupId);
	}

	
	public IPredicate updatePredicate(IPredicate predicate,
			List<Object> params, BaseWorkItemQueryModel.WorkItemQueryModel model) {
		// With no includes set, the predicate is returned unchanged and no item filter applies.
		if (fIncludeWorkItems != null) {
			InListArrayAdapter<UUID> includedItems = new InListArrayAdapter<UUID>(fIncludeWorkItems);
			IPredicate inIncludedItems = model.itemId()._inLargeList(includedItems);
			predicate = predicate._and(inIncludedItems);
		}
		return predicate;
	}

	/**
	 * Replaces any earlier includes; the array is stored as given, not copied.
	 */
	public void addIncludes(UUID[] includedWorkItems) {
		fIncludeWorkItems = includedWorkItems;
	}


}
