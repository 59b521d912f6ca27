package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.StandardException;
import com.foundationdb.sql.parser.ValueNode;
import com.foundationdb.sql.unparser.NodeToString;

/**
 * Wraps an expression of a kind that has no wrapper of its own (a function call, CASE, LIKE ...).
 * Such expressions are compared by their SQL text.
 */
public class SqlExpressionUnknown extends SqlExpression {

	protected SqlExpressionUnknown(SqlQueryParser parser, ValueNode expression) {
		super(parser, expression);
	}

	/**
	 * Equal when the other is also an unknown expression with the same SQL text, or wraps the
	 * same node.
	 */
	@Override
	public boolean equals(Object object) {
		boolean isEqual = super.equals(object);
		if (isEqual && object instanceof SqlExpressionUnknown) {
			ValueNode thatNode = ((SqlExpressionUnknown)object).getExpression();
			isEqual = getExpression() == thatNode;
			if (!isEqual) {
				String thisText = toSql(getExpression());
				isEqual = thisText != null && thisText.equals(toSql(thatNode));
			}
		}
		return isEqual;
	}

	/**
	 * The inside of an unknown expression is not looked into, so it contains only what equals it.
	 */
	@Override
	public boolean contains(SqlExpression thatExpression) {
		return equals(thatExpression);
	}

	/**
	 * The SQL text of the node, or null where the node cannot be written back as SQL.
	 */
	private static String toSql(ValueNode node) {
		try {
			return new NodeToString().toString(node);
		} catch (StandardException e) {
			return null;
		}
	}
}
