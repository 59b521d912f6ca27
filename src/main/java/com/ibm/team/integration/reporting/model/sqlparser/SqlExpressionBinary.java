/*
 * Wraps a parser binary-operator node as a SqlExpression with two operand expressions. It either
 * adopts an existing node or builds a new one from two wrapped expressions and an ExpressionType,
 * mapping the type to a node-type id and asking the query parser to create and initialize the
 * node. Operand wrappers are built lazily from the node and cached, and equality and containment
 * recurse through both operands.
 */
package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.BinaryOperatorNode;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

public class SqlExpressionBinary extends SqlExpression {

	
	/**
	 * Cached wrapper for the node's left operand, null until getLeftExpression first runs.
	 */
	private SqlExpression left = null;
	private SqlExpression right = null;

	protected SqlExpressionBinary(SqlQueryParser parser, BinaryOperatorNode expression) {
		super(parser, expression);
	}

	public SqlExpressionBinary(SqlQueryParser parser,
			SqlExpression leftExpression, ExpressionType type,
			SqlExpression rightExpression) throws SqlParseException {
		super(parser, createBinaryExpression(parser, leftExpression, type, rightExpression));
	}
	
	private static BinaryOperatorNode createBinaryExpression(SqlQueryParser parser,
			SqlExpression left, ExpressionType type,
			SqlExpression right) throws SqlParseException {
		BinaryOperatorNode expression = null;
		
		// parser node type ids
		int nodeType = 0;
		// Each supported ExpressionType picks the id passed to parser.createNode, and any other
		// type leaves the id at 0.
		switch (type) {
			case And:
				nodeType = 39;
				break;
			case Or:
				nodeType = 52;
				break;
			case Equals:
				nodeType = 41;
				break;
			case NotEquals:
				nodeType = 47;
				break;
			case GreaterThan:
				nodeType = 43;
				break;
			case GreaterThanEquals:
				nodeType = 42;
				break;
			case LessThan:
				nodeType = 45;
				break;
			case LessThanEquals:
				nodeType = 44;
				break;
			case Plus:
				nodeType = 48;
				break;
			case Minus:
				nodeType = 46;
				break;
			case Multiply:
				nodeType = 49;
				break;
			case Divide:
				nodeType = 40;
				break;
			case Mod:
				nodeType = 194;
				break;
			case Div:
				nodeType = 79;
				break;
			default:
				nodeType = 0;
				break;
		}
		
		try {
			// With id 0 no node is created, so the method returns null.
			if (nodeType != 0) {
				expression = (BinaryOperatorNode) parser.createNode(nodeType);
				expression.init(left.getExpression(), right.getExpression());		
			}
		} catch (Exception e) {
			// obscure the implementation exception with our own 
			Throwable cause = (e.getCause() == null) ? e : e.getCause();

			SqlParseException spe = new SqlParseException(
					"AddQuery_CatchExceptionWhenValidateSql",
					cause, e.getClass().getName(),
					cause.getMessage());
			throw spe;
		}
		
		return expression;
	}

	private BinaryOperatorNode getBinaryExpression() {
		return (BinaryOperatorNode) getExpression();
	}

	/**
	 * Builds the wrapper from the node's left operand on the first call and returns that same
	 * instance afterwards.
	 */
	public SqlExpression getLeftExpression() {
		if (left == null) {
			BinaryOperatorNode binaryExpression = getBinaryExpression();
			left = createExpressionWrapper(getParser(), binaryExpression.getLeftOperand());
		}
		return left;
	}
	
	public SqlExpression getRightExpression() {
		if (right == null) {
			BinaryOperatorNode binaryExpression = getBinaryExpression();
			right = createExpressionWrapper(getParser(), binaryExpression.getRightOperand());
		}
		return right;
	}

	/**
	 * Operands are compared only when the superclass already reports equality and the other object
	 * is also binary, so a non-binary object that the superclass finds equal still yields true.
	 */
	public boolean equals(Object object) {
		boolean isEqual = super.equals(object);
		
		if (isEqual && (object instanceof SqlExpressionBinary)) {
			SqlExpressionBinary that = (SqlExpressionBinary) object;
			isEqual = (this.getLeftExpression().equals(that.getLeftExpression())) 
					&& (this.getRightExpression().equals(that.getRightExpression()));
		}
		
		return isEqual;
	}

	/**
	 * True when this expression equals the argument or either operand subtree contains it, and the
	 * left side is searched first.
	 */
	public boolean contains(SqlExpression thatExpression) {
		boolean contains = equals(thatExpression);
		
		if (!contains) {
			contains = getLeftExpression().contains(thatExpression) || getRightExpression().contains(thatExpression);
		}
		
		return contains;
	}
	
}
