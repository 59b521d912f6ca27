/*
 * Iterates a given list of helper objects and can narrow it with a repository query when a filter
 * applies. The constructor walks up the EMF containment chain from the first non-null helper to
 * its owning item, recording each container and feature name as a Node. It then follows those
 * names through the item's query model to reach the helpers' model. When next first runs with a
 * filter, not nested, and a resolved model, it asks the owning item's model for the internal ids
 * of helpers matching both the path and the filter. It then yields only listed helpers whose id is
 * in that set.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;
import com.ibm.team.reports.service.rest.exceptions.InternalRepositoryException;
import com.ibm.team.reports.service.rest.exceptions.NonQueryableFieldException;
import com.ibm.team.reports.service.rest.internal.EObjectResourceSet;
import com.ibm.team.reports.service.rest.internal.util.DataQueryResultIterator;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.QueryException;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

public final class HelperResourceSet extends EObjectResourceSet {
	/**
	 * The path and model are derived from the first non-null entry only.
	 */
	private final List<IHelper> helpers;
	/**
	 * Ids matched by the query on this pass; null means no query ran and every helper passes.
	 */
	private Set<UUID> helperIds = null;
	private Iterator<IHelper> iterator = null;
	private final IItem rootItem;
	private final IDynamicItemQueryModel rootModel;
	private final IDynamicQueryModel model;
	private final Node[] path;
	
	public HelperResourceSet(IRepositoryResource resource, IHelperType type, IFilter filter, List<IFieldDefinition> fields, boolean nested, List<IHelper> helpers) throws ResourceErrorMessageException {
		super(resource, type, filter, fields, null, nested);
		// Find the root item and the path from it down to the helpers
		this.helpers = helpers;
		IItem rootItem = null;
		IDynamicItemQueryModel rootModel = null;
		IDynamicQueryModel model = null;
		LinkedList<Node> path = new LinkedList<HelperResourceSet.Node>();
		EObject helper = null;
		for(IHelper h: helpers) {
			if (h != null) {
				helper = (EObject) h;
				break;
			}
		}
		if (helper != null) {
			EObject c = helper;
			// If no IItem container is reached, rootModel and model stay null and next never runs
			// the query.
			while (c.eContainer() != null) {
				EObject container = c.eContainer();
				path.addFirst(new Node(container, c.eContainmentFeature().getName()));
				if (container instanceof IItem) {
					rootItem = (IItem)container;
					rootModel = rootItem.getItemType().getQueryModel();
					break;
				}
				c = container;
			}
			if (rootModel != null) {
				model = rootModel;
				for(Node n: path) {
					try {
						if (model != null) {
							model = model.getReference(n.field);
						}
					} catch (QueryException e) {
						model = null;
						break;
					}
				}
			}
		}
		this.rootModel = rootModel;
		this.rootItem = rootItem;
		this.model = model;
		this.path = path.toArray(new Node[path.size()]);
	}

	public boolean next() throws ResourceErrorMessageException {
		// An empty list ends at once, before any repository query is built.
		if (helpers.isEmpty()) {
			return false;
		}
		eObject = null;
		if (iterator == null) {
			if (filter != null && !nested && model != null) {
				try {
					IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(rootModel);
					// The path predicate pins the query to this root item and to each helper on
					// the way down, then the filter is ANDed on against the helpers' model.
					IPredicate predicate = buildPath()._and(buildPredicate(model, filter));
					query.filter(predicate);
					// Only the internal helper id is selected, so row.getUUID(0) reads that
					// column.
					query.select(model.getField(IRepositoryResource.INTERNAL_HELPER_ID_PROPERTY));
					helperIds = new HashSet<UUID>();
					IResultIterator<IDataRow> i = new DataQueryResultIterator(getResource().getQueryService(), query, new Object[0]);
					try {
						while (i.hasNext()) {
							IDataRow row = i.next();
							helperIds.add(row.getUUID(0));
						}
					} finally {
						i.close();
					}
					if (helperIds.isEmpty()) {
						// No match ends the set; iterator stays null, so a later call runs the
						// query again.
						helperIds = null;
						return false;
					}
				} catch (TeamRepositoryException e) {
					throw new InternalRepositoryException(e, rootItem);
				}
			}
			iterator = helpers.iterator();
		}
		while (iterator.hasNext()) {
			Helper helper = (Helper) iterator.next();
			// Helpers come out in list order. Those whose internal id was not matched are skipped.
			if (helperIds == null || helperIds.contains(helper.getInternalId())) {
				eObject = (EObject) helper; 
				return true;
			}
		}
		// Both are reset on exhaustion, so calling next again repeats the query and restarts the
		// list.
		helperIds = null;
		iterator = null;
		return false;
	}

	/**
	 * Walks the path from the root model, adding an id equality for each parent and then stepping
	 * the model down by the node's field. For [(I,a),(A,b)] this gives itemId equal to I's id on
	 * the root model, AND internalId equal to A's id on the model reached through a. Parents that
	 * are neither items nor helpers add no condition.
	 */
	private IPredicate buildPath() throws ResourceErrorMessageException {
		IPredicate predicate = null;
		IDynamicQueryModel model = rootModel;
		// Dotted path walked so far, such as a.b, used only to name the field in
		// NonQueryableFieldException.
		StringBuffer buffer = new StringBuffer();
		for(Node n: path) {
			if (buffer.length() > 0) {
				buffer.append('.');
			}
			buffer.append(n.field);
			if (n.parent instanceof IItem) {
				IPredicate p = ((IUUIDField)model.getField(IItem.ITEM_ID_PROPERTY))._eq(((IItem)n.parent).getItemId());
				if (predicate == null) {
					predicate = p;
				} else {
					predicate = predicate._and(p);
				}
			} else if (n.parent instanceof IHelper) {
				IPredicate p = ((IUUIDField)model.getField(IRepositoryResource.INTERNAL_HELPER_ID_PROPERTY))._eq(((Helper)n.parent).getInternalId());
				if (predicate == null) {
					predicate = p;
				} else {
					predicate = predicate._and(p);
				}
			}
			try {
				model = model.getReference(n.field);
			} catch (QueryException e) {
				throw new NonQueryableFieldException(buffer.toString());
			}
		}
		return predicate;
	}

	/**
	 * One containment step: the containing object and the feature name its child sits under.
	 */
	private static class Node {
		public final EObject parent;
		public final String field;
		
		public Node(EObject parent, String field) {
			this.parent = parent;
			this.field = field;
		}
	}
}
