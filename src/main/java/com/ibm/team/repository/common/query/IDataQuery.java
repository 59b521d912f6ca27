package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.ast.IAggregateFunction;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A query whose results are rows of the values it selects from the items of its model.
 */
public interface IDataQuery extends IQuery {

	/**
	 * Whether the values of items the user may not read are left out of the rows.
	 */
	enum RedactionRule {
		/** values of items the user may not read are replaced */
		REDACT,
		/** every value is returned */
		NO_REDACT,
		/** the query service decides */
		USE_QUERY_SERVICE_RULES
	}

	/**
	 * Makes data queries.
	 */
	interface IFactory {

		/**
		 * @return a new query of the values of the items of the given model
		 */
		IDataQuery newInstance(IQueryModel aModel);
	}

	IFactory FACTORY = new IFactory() {
		public IDataQuery newInstance(IQueryModel aModel) {
			return AstQuery.newQuery(aModel);
		}
	};

	/**
	 * Sets the values that make up a row, in order.
	 * 
	 * @return this query
	 */
	IDataQuery select(ISelectionElement... elements);

	/**
	 * Groups the rows by the given values.
	 * 
	 * @return this query
	 */
	IDataQuery groupBy(ISelectionElement... elements);

	/**
	 * Sets the condition the groups must meet.
	 * 
	 * @return this query
	 */
	IDataQuery having(IPredicate aPredicate);

	/**
	 * @return the count of the rows (of a group)
	 */
	IAggregateFunction count();

	/**
	 * @return the count of the values of the element
	 */
	IAggregateFunction count(ISelectionElement anElement);

	/**
	 * @return the count of the distinct values of the element
	 */
	IAggregateFunction countDistinct(ISelectionElement anElement);

	IAggregateFunction max(ISelectionElement anElement);

	IAggregateFunction min(ISelectionElement anElement);

	IAggregateFunction sum(ISelectionElement anElement);

	IAggregateFunction avg(ISelectionElement anElement);

	void setRedactionRule(RedactionRule aRule);

	RedactionRule getRedactionRule();

	IDataQuery filter(IPredicate aPredicate);

	IDataQuery orderByAsc(IField aField);

	IDataQuery orderByDsc(IField aField);

	IDataQuery orderByAsc(IStateExtensions anExtensions, String aKey);

	IDataQuery orderByDsc(IStateExtensions anExtensions, String aKey);

	IDataQuery orderByAscUsingLocale(IStringField aField);

	IDataQuery orderByDscUsingLocale(IStringField aField);

	IDataQuery distinct();

	IDataQuery setResultLimit(int aLimit);
}
