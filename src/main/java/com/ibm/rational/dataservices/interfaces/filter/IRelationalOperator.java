package com.ibm.rational.dataservices.interfaces.filter;

import com.ibm.rational.dataservices.interfaces.IFieldDefinition;

/**
 * Compares a field with a value given as text.
 */
public interface IRelationalOperator extends IFilter {

	public enum RelationalOperator {
		Equals, NotEquals, LessThan, GreaterThan, LessThanOrEqual, GreaterThanOrEqual
	}

	public RelationalOperator getOperator();

	public IFieldDefinition getFieldDefinition();

	public String getValue();
}
