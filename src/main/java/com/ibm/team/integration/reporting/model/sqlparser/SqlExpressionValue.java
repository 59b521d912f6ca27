package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.ConstantNode;
import com.foundationdb.sql.parser.UnaryOperatorNode;
import com.foundationdb.sql.parser.ValueNode;

/**
 * Wraps a constant of the statement: a string, number, boolean, NULL, or a date, time or
 * timestamp literal (a date/time operator over a constant).
 */
public class SqlExpressionValue extends SqlExpression {

	protected SqlExpressionValue(SqlQueryParser parser, ValueNode expression) {
		super(parser, expression);
	}

	/**
	 * Values are equal when they are of the same expression type and hold equal constants.
	 */
	@Override
	public boolean equals(Object object) {
		boolean isEqual = super.equals(object);
		if (isEqual && object instanceof SqlExpressionValue) {
			Object thisValue = getConstant(getExpression());
			Object thatValue = getConstant(((SqlExpressionValue)object).getExpression());
			isEqual = (thisValue == null) ? thatValue == null : thisValue.equals(thatValue);
		}
		return isEqual;
	}

	/**
	 * A constant holds no other expression, so it contains only what equals it.
	 */
	@Override
	public boolean contains(SqlExpression thatExpression) {
		return equals(thatExpression);
	}

	/**
	 * The value of a constant node, or of the constant under a date/time operator; null for NULL.
	 */
	private static Object getConstant(ValueNode node) {
		if (node instanceof ConstantNode) {
			return ((ConstantNode)node).getValue();
		}
		if (node instanceof UnaryOperatorNode) {
			return getConstant(((UnaryOperatorNode)node).getOperand());
		}
		return null;
	}
}
