package com.ibm.rational.dataservices.interfaces.filter;

import java.util.List;

/**
 * Joins its nested filters with AND or OR.
 */
public interface ILogicalOperator extends IFilter {

	public enum LogicalOperator {
		AND, OR
	}

	public LogicalOperator getLogicalOperatorType();

	public List<IFilter> getNestedFilters();
}
