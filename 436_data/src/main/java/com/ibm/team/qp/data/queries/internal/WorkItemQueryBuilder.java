package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.internal.query.ReferencePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder based on WorkItemQueryModel.
 */
public class WorkItemQueryBuilder {

	/**
	 * Holds the shared query that build() fills in, so every call to build() adds its filter and
	 * sort criteria to that same query object again.
	 */
	private final WorkItemQueryContext fQueryContext;

	private IPredicateBuilder fPredicateBuilder;

	private List<IQueryableAttribute> fSortAscending = new ArrayList<IQueryableAttribute>();

	private List<IQueryableAttribute> fSortDescending = new ArrayList<IQueryableAttribute>();

	public WorkItemQueryBuilder(WorkItemQueryContext queryContext, IQPContext context) {
		fQueryContext = queryContext;
	}

	/**
	 * Sort in ascending order by specified attribute(s) identifier, in the given order
	 * 
	 * @param projectArea
	 * @param attributes
	 *            sort by the attributes order
	 * @return this for building purpose
	 * @throws TeamRepositoryException
	 */
	public WorkItemQueryBuilder sortAscending(IProjectAreaHandle projectArea, String... attributes)
			throws TeamRepositoryException {
		addToSortingAttributes(this.fSortAscending, projectArea, attributes);
		return this;
	}

	/**
	 * Sort in descending order by specified attributes. Descending criteria are added after the ascending ones.
	 * 
	 * @param projectArea
	 * @param attributes
	 * @return this for building purpose
	 * @throws TeamRepositoryException
	 */
	public WorkItemQueryBuilder sortDescending(IProjectAreaHandle projectArea, String... attributes)
			throws TeamRepositoryException {
		addToSortingAttributes(this.fSortDescending, projectArea, attributes);
		return this;
	}

	/**
	 * This is main predicate
	 * 
	 * @param predicateBuilder
	 * @return this for building purpose
	 * @throws TeamRepositoryException
	 */
	public WorkItemQueryBuilder predicate(IPredicateBuilder predicateBuilder) throws TeamRepositoryException {
		this.fPredicateBuilder = predicateBuilder;
		return this;
	}

	/**
	 * @return work item query based on parameters defined in this builder
	 * @throws TeamRepositoryException
	 *             might be thrown by one of predicate builder
	 */
	public IItemQuery build() throws TeamRepositoryException {

		// This is the context's own query object, so build() changes the query the context hands
		// out, not a copy.
		IItemQuery query = fQueryContext.getQuery();

		// With no predicate builder, or one that returns null, the query stays unfiltered.
		IPredicate predicate = (fPredicateBuilder != null) ? fPredicateBuilder.build() : null;
		if (predicate != null)
			query.filter(predicate);

		// Ascending criteria always go in before descending ones, so ascending attributes are the
		// leading sort keys whatever order sortAscending and sortDescending were called in.
		if (!fSortAscending.isEmpty())
			addSortCriteria(query, fSortAscending, true);

		if (!fSortDescending.isEmpty())
			addSortCriteria(query, fSortDescending, false);

		// make all queries distinct by default
		query.distinct();

		return query;
	}

	/**
	 * Adds to sorting the attributes identifiers
	 * 
	 * @param sortingAttributes 
	 * @param projectArea
	 * @param attributes
	 * @throws TeamRepositoryException
	 */
	private void addToSortingAttributes(List<IQueryableAttribute> sortingAttributes, IProjectAreaHandle projectArea,String... attributes)
			throws TeamRepositoryException {

		// A null or empty list of identifiers does nothing.
		if ((attributes == null) || (attributes.length <= 0))
			return; // nothing to be sorted by

		for (String sortAttribute : attributes) {

			// Each identifier is resolved against the given project area. An unknown one throws,
			// and attributes already added by this call stay in the list.
			IQueryableAttribute attribute = fQueryContext.getWorkItemServerContext().getAttributesManager().getAttribute(sortAttribute, projectArea);

			if (attribute == null) // no such attribute found so throw exception
				throw new TeamRepositoryException(NLS.bind(Messages.getString("WorkItemQueryBuilder.SORTING_ATTRIBUTE_DOES_NOT_EXIST"),//$NON-NLS-1$
						sortAttribute));

			sortingAttributes.add(attribute);
		}
	}


	/**
	 * Add all sorts criteria based on default sort order from attribute definition.
	 * 
	 * @param query
	 * @param attributes
	 * @param ascending
	 * 
	 */
	private void addSortCriteria(IQuery query, List<IQueryableAttribute> attributes,boolean ascending) {

		for (IQueryableAttribute attribute : attributes) {
			// A state-extension attribute is sorted through its extensions. It is skipped without
			// error if it has no extensions or no sort identifier.
			if (attribute.isStateExtension()) {
				IStateExtensions extensions = ReferencePath.getStateExtensions(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT, attribute);
				if ((extensions != null) && (attribute.getSortIdentifier() != null)) {
					query = ascending ? query.orderByAsc(extensions, attribute.getSortIdentifier()) : query.orderByDsc(
							extensions, attribute.getSortIdentifier());
				}
			}
			else {
				IField field = getSortField(attribute);

				if (field != null) {
					// The query returned by orderBy is kept for the next attribute. An attribute
					// with no sort field adds no criterion.
					query = ascending ? query.orderByAsc(field) : query.orderByDsc(field);
				}
			}
		}
	}


	/**
	 * Returns null when the attribute has no sort identifier. A direct field path sorts on that
	 * field, otherwise the sort identifier is looked up on the referenced model.
	 */
	private IField getSortField(IQueryableAttribute attribute) {
		if (attribute.getSortIdentifier()==null) {
			return null;
		} else {
			ReferencePath path = new ReferencePath(IWorkItem.ITEM_TYPE.getQueryModel(), attribute);

			if (path.isField()) {
				return path.getField();
			} else {
				IDynamicQueryModel reference = path.getReference();
				return reference.getField(attribute.getSortIdentifier());
			}
		}
	}
}
