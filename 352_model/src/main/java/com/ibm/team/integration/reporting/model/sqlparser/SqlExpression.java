/*
 * Wraps parser ValueNode trees in a typed expression model. computeExpressionType sorts a node
 * into a category by its class and, for binary operators and numeric constants, by its parser node
 * type id. createExpressionWrapper switches on that category to pick the concrete subclass that
 * wraps the node. Each wrapper's constructor runs the same classification, so getExpressionType
 * reports the category the factory switched on. Equality at this level compares only the category
 * and subclasses narrow it further, while contains is left to each subclass to search its own
 * subtree.
 */
package com.ibm.team.integration.reporting.model.sqlparser;

import java.sql.Types;

import com.foundationdb.sql.parser.BinaryOperatorNode;
import com.foundationdb.sql.parser.BooleanConstantNode;
import com.foundationdb.sql.parser.CharConstantNode;
import com.foundationdb.sql.parser.ColumnReference;
import com.foundationdb.sql.parser.IsNullNode;
import com.foundationdb.sql.parser.NotNode;
import com.foundationdb.sql.parser.NumericConstantNode;
import com.foundationdb.sql.parser.SubqueryNode;
import com.foundationdb.sql.parser.UnaryDateTimestampOperatorNode;
import com.foundationdb.sql.parser.UnaryOperatorNode;
import com.foundationdb.sql.parser.UntypedNullConstantNode;
import com.foundationdb.sql.parser.ValueNode;
import com.foundationdb.sql.types.DataTypeDescriptor;

public abstract class SqlExpression extends SqlNode {

	/**
	 * Categories are grouped as unary operators, binary operators, subquery predicates and
	 * constant literals; Unknown covers any node the classifier does not recognise.
	 */
	public enum ExpressionType {
		Unknown,
		Column,
		IsNull,
		Not,
		
		And,
		Or,
		Equals,
		NotEquals,
		GreaterThan,
		GreaterThanEquals,
		LessThan,
		LessThanEquals,
		Plus,
		Minus,
		Multiply,
		Divide,
		Mod,
		Div,
		
		In,
		NotIn,
		Exists,
		NotExists,
		
		Boolean,
		Date,
		Double,
		Long,
		Null,
		String,
		Timestamp,
		Time
	}
	
	/**
	 * Returns null for a null node; otherwise it returns a wrapper chosen by category. For
	 * example, a node classified as Equals becomes a SqlExpressionBinary, and Unknown falls
	 * through to SqlExpressionUnknown. Each cast depends on the class test in
	 * computeExpressionType that produced the category.
	 */
	protected static SqlExpression createExpressionWrapper(SqlQueryParser parser, ValueNode expression) {
		SqlExpression sqlExpression = null;
		
		if (expression != null) {
			ExpressionType type = computeExpressionType(expression);
			
			switch (type) {
				// leaf node expressions
				case Column:
					sqlExpression = new SqlColumn(parser, (ColumnReference) expression);
					break;
				case IsNull:
				case Not:
					sqlExpression = new SqlExpressionUnary(parser, (UnaryOperatorNode) expression);
					break;
				case And:
				case Or:
				case Equals:
				case NotEquals:
				case GreaterThan:
				case GreaterThanEquals:
				case LessThan:
				case LessThanEquals:
				case Plus:
				case Minus:
				case Multiply:
				case Divide:
				case Mod:
				case Div:
					sqlExpression = new SqlExpressionBinary(parser, (BinaryOperatorNode) expression);
					break;
				case In:
				case NotIn:
				case Exists:
				case NotExists:
					sqlExpression = new SqlExpressionSubquery(parser, (SubqueryNode) expression);
					break;
				case Boolean:
				case Date:
				case Double:
				case Long:
				case Null:
				case String:
				case Timestamp:
				case Time:
					sqlExpression = new SqlExpressionValue(parser, expression);
					break;
				default:
					sqlExpression = new SqlExpressionUnknown(parser, expression);
					break;
			}
		}
		
		return sqlExpression;
	}

	/**
	 * Tests the node's class in a fixed order and keeps the first match. A BinaryOperatorNode
	 * whose id is not listed, a subquery of another kind, or a date/time operator of another JDBC
	 * type yields Unknown. For example, a BinaryOperatorNode with node type 41 yields Equals.
	 */
	protected static ExpressionType computeExpressionType(ValueNode expression) {
		ExpressionType type = ExpressionType.Unknown;
		
		if (expression instanceof ColumnReference) {
			type = ExpressionType.Column;
		} else if (expression instanceof IsNullNode) {
			type = ExpressionType.IsNull;
		} else if (expression instanceof NotNode) {
			type = ExpressionType.Not;
		} else if (expression instanceof BinaryOperatorNode) {
			int nodeType = expression.getNodeType();
			
			// parser node type ids
			switch (nodeType) {
				case 39:
					type = ExpressionType.And;
					break;
				case 52:
					type = ExpressionType.Or;
					break;
				case 41:
					type = ExpressionType.Equals;
					break;
				case 47:
					type = ExpressionType.NotEquals;
					break;
				case 43:
					type = ExpressionType.GreaterThan;
					break;
				case 42:
					type = ExpressionType.GreaterThanEquals;
					break;
				case 45:
					type = ExpressionType.LessThan;
					break;
				case 44:
					type = ExpressionType.LessThanEquals;
					break;
				case 48:
					type = ExpressionType.Plus;
					break;
				case 46:
					type = ExpressionType.Minus;
					break;
				case 49:
					type = ExpressionType.Multiply;
					break;
				case 40:
					type = ExpressionType.Divide;
					break;
				case 194:
					type = ExpressionType.Mod;
					break;
				case 79:
					type = ExpressionType.Div;
					break;
				default:
					// do nothing
			}
			
		} else if (expression instanceof SubqueryNode) {
			SubqueryNode sqNode = (SubqueryNode) expression;
			
			switch (sqNode.getSubqueryType()) {
				case IN:
					type = ExpressionType.In;
					break;
				case NOT_IN:
					type = ExpressionType.NotIn;
					break;
				case EXISTS:
					type = ExpressionType.Exists;
					break;
				case NOT_EXISTS:
					type = ExpressionType.NotExists;
					break;		
				default:
					type = ExpressionType.Unknown;
					break;
			}
			
		} else if (expression instanceof BooleanConstantNode) {
			type = ExpressionType.Boolean;
		} else if (expression instanceof CharConstantNode) {
			type = ExpressionType.String;
		} else if (expression instanceof UntypedNullConstantNode) {
			type = ExpressionType.Null;
		} else if (expression instanceof NumericConstantNode) {
			// floating point / decimal constant node types, everything else is integral
			switch (expression.getNodeType()) {
				case 67:
				case 68:
				case 69:
					type = ExpressionType.Double;
					break;
				default:
					type = ExpressionType.Long;
					break;
			}
		} else if (expression instanceof UnaryDateTimestampOperatorNode) {
			// Date, time and timestamp operators are told apart by the JDBC type id of the node's
			// type descriptor, not by the node class.
			DataTypeDescriptor typeDesc = expression.getType();
			
			switch (typeDesc.getJDBCTypeId()) {
				case Types.DATE:
					type = ExpressionType.Date;
					break;
				case Types.TIME:
					type = ExpressionType.Time;
					break;
				case Types.TIMESTAMP:
					type = ExpressionType.Timestamp;
					break;
				default:
					type = ExpressionType.Unknown;
					break;
			}
		} else {
			type = ExpressionType.Unknown;
		}
		
		return type;
	}

	/**
	 * The category is set once by the constructor and only read afterwards.
	 */
	private ExpressionType type;
	
	protected SqlExpression(SqlQueryParser parser, ValueNode expression) {
		super(parser, expression);
		
		// Classifying here as well means wrappers built directly by a subclass constructor, not
		// only through the factory, also carry a category.
		setExpressionType(computeExpressionType(expression));
	}

	private void setExpressionType(ExpressionType type) {
		this.type = type;
	}

	public ExpressionType getExpressionType() {
		return type;
	}
	
	/**
	 * The constructor hands SqlNode a ValueNode, which this cast expects to get back.
	 */
	protected ValueNode getExpression() {
		return (ValueNode) getNode();
	}
	
	/**
	 * Any two expressions with the same category compare equal here; for example, two different
	 * columns both give Column. Subclasses add their own checks on top of this.
	 */
	public boolean equals(Object object) {
		boolean isEqual = false;
		
		if (object instanceof SqlExpression) {
			SqlExpression that = (SqlExpression) object;
			isEqual = (this.getExpressionType() == that.getExpressionType());
		}
		
		return isEqual;
	}

	/**
	 * Returns true if the supplied expression exists anywhere in this expression
	 * @param thatExpression
	 */
	public abstract boolean contains(SqlExpression thatExpression);
	
	/**
	 * Delegates to the parser node's own string form.
	 */
	public String toString() {
		return getExpression().toString();
	}
	
}
