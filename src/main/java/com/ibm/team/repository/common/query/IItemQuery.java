package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * A query whose results are the handles of the items of its model that meet its filter.
 */
public interface IItemQuery extends IQuery {

	/**
	 * Makes item queries.
	 */
	interface IFactory {

		/**
		 * @return a new query of the items of the given model: the query root, or a reference
		 *         from the root whose items are returned
		 */
		IItemQuery newInstance(IItemQueryModel aModel);
	}

	IFactory FACTORY = new IFactory() {
		public IItemQuery newInstance(IItemQueryModel aModel) {
			return AstQuery.newQuery(aModel);
		}
	};

	IItemQuery filter(IPredicate aPredicate);

	IItemQuery orderByAsc(IField aField);

	IItemQuery orderByDsc(IField aField);

	IItemQuery orderByAsc(IStateExtensions anExtensions, String aKey);

	IItemQuery orderByDsc(IStateExtensions anExtensions, String aKey);

	IItemQuery orderByAscUsingLocale(IStringField aField);

	IItemQuery orderByDscUsingLocale(IStringField aField);

	IItemQuery distinct();

	IItemQuery setResultLimit(int aLimit);
}
