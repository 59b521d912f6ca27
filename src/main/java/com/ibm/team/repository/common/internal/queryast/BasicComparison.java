/*
 * A comparison predicate whose left side, right side and operator are stored by feature name; the
 * extension comparison subclass reuses all three and adds a key.
 */
package com.ibm.team.repository.common.internal.queryast;

/**
 * A comparison of two values.
 */
public class BasicComparison extends Predicate {

	public BasicComparison() {
		super();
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

	/**
	 * One of the six operators of ComparisonOp, which also supplies its SQL form.
	 */
	public ComparisonOp getOperator() {
		return (ComparisonOp) get("operator"); //$NON-NLS-1$
	}

	public void setOperator(ComparisonOp value) {
		set("operator", value); //$NON-NLS-1$
	}
}
