/*
 * Decides which items in a set of input work items have a linked parent or child that an item
 * query finds. Callers record links with add(), then read getParents() or getChildren(). The first
 * read runs one query over the linked IDs and fills both sets, and later reads reuse them, so
 * links added afterwards are not seen. An input counts as a parent if at least one of its recorded
 * children was found, and as a child if its recorded parent was found.
 */
package com.ibm.team.qp.data.providers.internal;

import com.ibm.team.qp.data.queries.internal.WorkItemPredicateBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryBuilder;
import com.ibm.team.qp.data.queries.internal.WorkItemQueryContext;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParentChildResolver {
	private final List<UUID>            fToResolve = new ArrayList<UUID>();
	private final Map<UUID, List<UUID>> fParentToChildrenMap = new HashMap<UUID, List<UUID>>();
	private final Map<UUID, UUID>       fChildToParentMap = new HashMap<UUID, UUID>();
	
	private final Set<UUID>             fParents = new HashSet<UUID>();
	private final Set<UUID>             fChildren = new HashSet<UUID>();
	
	private final Set<UUID> fItemIds;
	private final IQPContext fContext;
	private boolean fResolved = false;
	
	public ParentChildResolver(Set<UUID> itemIds, IQPContext context) {
		fItemIds = itemIds;
		fContext = context;
	}
	
	/**
	 * Only the far end of a link that touches an input item is queued for lookup; a link between
	 * two input items queues both, and repeated links queue duplicates.
	 */
	public void add(UUID parent, UUID child) {
		if (fItemIds.contains(parent)) {
			fToResolve.add(child);
		}
		if (fItemIds.contains(child)) {
			fToResolve.add(parent);
		}
		
		List<UUID> children = fParentToChildrenMap.get(parent);
		if (children == null) {
			children = new ArrayList<UUID>();
			fParentToChildrenMap.put(parent, children);
		}
		children.add(child);
		// One parent per child: a later add() for the same child replaces the earlier parent.
		fChildToParentMap.put(child, parent);
	}
	
	public Set<UUID> getParents() throws TeamRepositoryException {
		if (!fResolved) {
			resolve();
		}
		return Collections.unmodifiableSet(fParents);
	}

	public Set<UUID> getChildren() throws TeamRepositoryException {
		if (!fResolved) {
			resolve();
		}
		return Collections.unmodifiableSet(fChildren);
	}
	
	private void resolve() throws TeamRepositoryException {
		Set<UUID> resolvedItems = resolveItems();
		
		// Only input items are classified, so map entries for other IDs are ignored.
		for (UUID input : fItemIds) {
			if( fParentToChildrenMap.containsKey(input)) {
				for( UUID child : fParentToChildrenMap.get(input)) {
					if( resolvedItems.contains(child)) {
						fParents.add(input);
						break;
					}
				}				
			}
			if( fChildToParentMap.containsKey(input)
			&&  resolvedItems.contains(fChildToParentMap.get(input))) {
				fChildren.add(input);
			}
		}
		
		fResolved = true;
	}

	private Set<UUID> resolveItems() throws TeamRepositoryException {
		Set<UUID> resolved = new HashSet<UUID>();
		// With nothing queued no query runs and the empty set makes both result sets empty.
		if( fToResolve.isEmpty()) return resolved; // no items to resolve
		
		WorkItemQueryContext queryContext = new WorkItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, fContext);
		final IItemQuery query =  new WorkItemQueryBuilder(queryContext, fContext)
			.predicate(new WorkItemPredicateBuilder(queryContext)
			.itemId(fToResolve))
			.build();
		
		// The query is limited to the queued IDs through the itemId predicate, and the IDs of the
		// returned handles form the found set.
		List<IItemHandle> result = fContext.getAuditableServer()
				.getItemQueryIterator(query, queryContext.getParameters(), null, null)
					.toList(null);
		
		for( IItemHandle item : result ) {
			resolved.add(item.getItemId());
		}
		return resolved;
	}	
}
