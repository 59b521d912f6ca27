package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IItemQueryModel;

/**
 * A test of whether an item of another query model exists whose element (rhs) equals this query's element (lhs) and that meets the predicate.
 */
public class Exists extends SimplePredicate {

	public Exists() {
		super();
	}

	public IItemQueryModel getModel() {
		return (IItemQueryModel) get("model"); //$NON-NLS-1$
	}

	public void setModel(IItemQueryModel value) {
		set("model", value); //$NON-NLS-1$
	}

	public QueryDataElement getLhs() {
		return (QueryDataElement) get("lhs"); //$NON-NLS-1$
	}

	public void setLhs(QueryDataElement value) {
		set("lhs", adopt(value)); //$NON-NLS-1$
	}

	public QueryDataElement getRhs() {
		return (QueryDataElement) get("rhs"); //$NON-NLS-1$
	}

	public void setRhs(QueryDataElement value) {
		set("rhs", adopt(value)); //$NON-NLS-1$
	}

	public Predicate getPredicate() {
		return (Predicate) get("predicate"); //$NON-NLS-1$
	}

	public void setPredicate(Predicate value) {
		set("predicate", adopt(value)); //$NON-NLS-1$
	}

	/**
	 * @return the path of this query's side of the join
	 */
	public FeaturePath joinLHS() {
		return (FeaturePath) getLhs();
	}

	/**
	 * @return the path of the other model's side of the join
	 */
	public FeaturePath joinRHS() {
		return (FeaturePath) getRhs();
	}

	/**
	 * @return a new query of the items of the other model
	 */
	public AstQuery createQuery() {
		return AstQuery.newQuery(getModel());
	}

	/**
	 * @return the condition the items of the other model must meet
	 */
	public Predicate filter() {
		return getPredicate();
	}
}
