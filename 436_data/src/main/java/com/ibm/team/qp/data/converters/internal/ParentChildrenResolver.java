/*
 * Finds parent/child links for a set of work items with one data query over links of the
 * parent-work-item type, matching links where any input item is either end. Each returned row is
 * recorded in a parent-to-children map and a child-to-parent map, and the far-side items are
 * collected. A second query fetches those far-side items by item id, and links from input items to
 * anything it does not return are trimmed. All of this runs in the constructor, so hasParent and
 * hasChildren only read the finished maps.
 */
package com.ibm.team.qp.data.converters.internal;

import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.qp.data.queries.internal.WorkItemItemQueryContext;
import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Given a list of work items, figures out if each work item has parent/children work items.
 */

public class ParentChildrenResolver {

	private final Set<IWorkItemHandle> fWorkItems;
	private final IServiceProvider fServiceProvider;
	/**
	 * Far-side handles of matched links; may hold duplicates, and holds input items too when both
	 * ends of a link are inputs.
	 */
	private final List<IWorkItemHandle> fToResolve = new ArrayList<IWorkItemHandle>();
	private final ItemHandleAwareHashMap<IWorkItemHandle, List<IWorkItemHandle>> fParentToChildrenMap = new ItemHandleAwareHashMap<IWorkItemHandle, List<IWorkItemHandle>>();
	/**
	 * One parent per child; if a child appears in several rows, the last row processed wins.
	 */
	private final ItemHandleAwareHashMap<IWorkItemHandle, IWorkItemHandle> fChildToParentMap = new ItemHandleAwareHashMap<IWorkItemHandle, IWorkItemHandle>();

	public ParentChildrenResolver(List<IWorkItemHandle> workItems, IServiceProvider serviceProvider) throws TeamRepositoryException {
		fWorkItems = new ItemHandleAwareHashSet<IWorkItemHandle>(workItems);
		fServiceProvider = serviceProvider;
		// Both queries run here, so construction can throw TeamRepositoryException and the query
		// methods are usable as soon as the constructor returns.
		resolve(workItems);
	}

	private void resolve(List<IWorkItemHandle> workItems) throws TeamRepositoryException {

		BaseAuditableLinkQueryModel.AuditableLinkQueryModel linkModel = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;
		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(linkModel);
		List<Object> params = new ArrayList<Object>();
		// Positional parameters must be added in the same order their args are created: the
		// link-type string first, then the children-predicate handles, then the parents-predicate
		// handles. For 3 inputs, params ends with 1 + 3 + 3 = 7 entries.
		IPredicate predicate = linkModel.name()._eq(dataQuery.newStringArg())._and(linkModel.archived()._isFalse());
		params.add("com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$

		// Matches links whose target is an input, i.e. inputs acting as parents; the parents
		// predicate below matches inputs as the source, i.e. as children.
		IPredicate p = buildChildrenPredicate(workItems, linkModel, dataQuery, params);
		p = p._or(buildParentsPredicate(workItems, linkModel, dataQuery, params));
		predicate = predicate._and(p);
		// Select order fixes the row columns: index 0 is the target (treated as parent in process)
		// and index 1 is the source (the child).
		dataQuery.select(linkModel.targetRef().referencedItem().itemId());
		dataQuery.select(linkModel.sourceRef().referencedItem().itemId());
		dataQuery.filter(predicate);
		// Without distinct, repeated rows would add the same child to a parent's list more than
		// once.
		dataQuery.distinct();

		QueryIterator<IDataRow> queryIterator = ((IAuditableServer) fServiceProvider.getService(IAuditableServer.class))
				.getDataRowQueryIterator(dataQuery, params.toArray(), null, null);
		try {			while (queryIterator.hasNext(null)) {
				IDataRow next = queryIterator.next(null);
				process(
						(IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(
								next.getUUID(0), null),
						(IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(
								next.getUUID(1), null));
			}
		} finally {
			// Closing in finally releases the iterator even if process or the iteration throws.
			queryIterator.close();
		}

		// Must run after every row is processed, since it depends on fToResolve being complete.
		buildParentChildrenMap();
	}

	private IPredicate buildChildrenPredicate(List<IWorkItemHandle> handles,
			BaseAuditableLinkQueryModel.AuditableLinkQueryModel linkModel,
			IDataQuery dataQuery, List<Object> params) {

		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[handles.size()];
		// One handle arg per handle, with the matching parameter appended in the same step to keep
		// positions aligned.
		for (int i = 0; i < itemHandleArgs.length; i++) {
			params.add(handles.get(i));
			itemHandleArgs[i] = dataQuery.newItemHandleArg();
		}
		return linkModel.targetRef().referencedItem()._in(itemHandleArgs);
	}

	private IPredicate buildParentsPredicate(List<IWorkItemHandle> handles,
			BaseAuditableLinkQueryModel.AuditableLinkQueryModel linkModel,
			IDataQuery dataQuery, List<Object> params) {

		IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[handles.size()];
		for (int i = 0; i < itemHandleArgs.length; i++) {
			params.add(handles.get(i));
			itemHandleArgs[i] = dataQuery.newItemHandleArg();
		}
		return linkModel.sourceRef().referencedItem()._in(itemHandleArgs);

	}

	/**
	 * Builds the map of parent work item to its children. This will also remove any linked work items that could not
	 * be resolved.
	 * 
	 * @throws TeamRepositoryException
	 */
	private void buildParentChildrenMap() throws TeamRepositoryException {
		ItemHandleAwareHashSet<IWorkItemHandle> resolvedItems = resolveItems();

		// trim out any links of the original work items to work items that could not be resolved
		for (IWorkItemHandle input : fWorkItems) {
			// Only input items are trimmed; map entries keyed by far-side items are left as they
			// are.
			if (fParentToChildrenMap.containsKey(input)) {
				Iterator<IWorkItemHandle> itr = fParentToChildrenMap.get(input).iterator();
				// remove any children that are not in the set of resolved work items
				while (itr.hasNext()) {
					if (!resolvedItems.contains(itr.next())) {
						itr.remove();
					}
				}

				// if there are no children remaining then remove that work item from the map
				if (fParentToChildrenMap.get(input).isEmpty()) {
					// Example: input A's only child B is not returned by resolveItems, so B is
					// removed, A's list becomes empty, and A is dropped, making hasChildren(A)
					// false.
					fParentToChildrenMap.remove(input);
				}
			}

			// An input keeps its parent only if that parent came back from the item query.
			if (fChildToParentMap.containsKey(input) && !resolvedItems.contains(fChildToParentMap.get(input))) {
				fChildToParentMap.remove(input);
			}
		}
	}

	/**
	 * Queries the work items linked to the given work items.
	 * 
	 * @return the set of linked work items found by the query
	 * @throws TeamRepositoryException
	 */
	private ItemHandleAwareHashSet<IWorkItemHandle> resolveItems() throws TeamRepositoryException {
		ItemHandleAwareHashSet<IWorkItemHandle> resolvedItems = new ItemHandleAwareHashSet<IWorkItemHandle>();
		// Empty only when no link row matched, in which case both maps are already empty and
		// nothing is trimmed.
		if (!fToResolve.isEmpty()) {
			List<UUID> itemIds = new ArrayList<UUID>(fToResolve.size());

			for (IWorkItemHandle handle : fToResolve) {
				// Duplicates in fToResolve are passed through as repeated ids.
				itemIds.add(handle.getItemId());
			}
			WorkItemItemQueryContext queryContext = new WorkItemItemQueryContext(
					BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, fServiceProvider);
			IItemQuery query = new WorkItemQueryBuilder(queryContext, fServiceProvider)
					.predicate(new WorkItemPredicateBuilder(queryContext).itemId(itemIds)).build();
			List<IItemHandle> result = ((IAuditableServer) fServiceProvider.getService(IAuditableServer.class)).getItemQueryIterator(
					query, queryContext.getParameters(), null, null).toList(null);

			for (IItemHandle handle : result) {
				resolvedItems.add((IWorkItemHandle) handle);
			}
			return resolvedItems;
		}
		return resolvedItems;
	}

	private void process(IWorkItemHandle parent, IWorkItemHandle child) {
		// Every row has at least one input end because of the query filter; when both ends are
		// inputs, both are queued.
		if (fWorkItems.contains(parent)) {
			fToResolve.add(child);
		}
		if (fWorkItems.contains(child)) {
			fToResolve.add(parent);
		}

		List<IWorkItemHandle> children = fParentToChildrenMap.get(parent);
		if (children == null) {
			children = new ArrayList<IWorkItemHandle>();
			fParentToChildrenMap.put(parent, children);
		}
		children.add(child);
		fChildToParentMap.put(child, parent);
	}

	/**
	 * Reflects links that survived trimming for input items.
	 */
	public boolean hasParent(IWorkItemHandle workItem) {
		return fChildToParentMap.containsKey(workItem);
	}

	public boolean hasChildren(IWorkItemHandle workItem) {
		return fParentToChildrenMap.containsKey(workItem);
	}
}
