/*
 * A filter node that combines operand filters under an operator string. The operands list has no
 * setter, so it is edited through its getter.
 */
package com.ibm.team.reports.common.internal.dto;

public interface LogicalOperatorDTO extends FilterDTO {
	java.lang.String getOperator();
	void setOperator(java.lang.String newOperator);
	void unsetOperator();
	boolean isSetOperator();
	java.util.List getOperands();
	void unsetOperands();
	boolean isSetOperands();
	
}
