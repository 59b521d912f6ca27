/*
 * A filter leaf that compares one named field against a list of values under an operator string.
 * The values list has no setter, so it is filled in place.
 */
package com.ibm.team.reports.common.internal.dto;

public interface RelationalOperatorDTO extends FilterDTO {
	java.lang.String getOperator();
	void setOperator(java.lang.String newOperator);
	void unsetOperator();
	boolean isSetOperator();
	java.lang.String getField();
	void setField(java.lang.String newField);
	void unsetField();
	boolean isSetField();
	java.util.List getValues();
	void unsetValues();
	boolean isSetValues();
	
}
