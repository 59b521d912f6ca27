/*
 * Holds an aggregate's function type, the field it is applied to and a distinct flag, each stored
 * as a named feature of the node.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IAggregateFunction;

/**
 * A function over the rows of a group.
 */
public class AggregateFunction extends QueryDataElement implements IAggregateFunction {

	public AggregateFunction() {
		super();
	}

	public AggregateFunctionType getFunction() {
		return (AggregateFunctionType) get("function"); //$NON-NLS-1$
	}

	public void setFunction(AggregateFunctionType value) {
		set("function", value); //$NON-NLS-1$
	}

	public QueryDataElement getField() {
		return (QueryDataElement) get("field"); //$NON-NLS-1$
	}

	/**
	 * The field goes through adopt, so a node already in another tree is copied and the caller's
	 * node stays where it was.
	 */
	public void setField(QueryDataElement value) {
		set("field", adopt(value)); //$NON-NLS-1$
	}

	/**
	 * An unset flag reads as false.
	 */
	public boolean isDistinct() {
		return getBoolean("distinct"); //$NON-NLS-1$
	}

	public void setDistinct(boolean value) {
		set("distinct", Boolean.valueOf(value)); //$NON-NLS-1$
	}
}
