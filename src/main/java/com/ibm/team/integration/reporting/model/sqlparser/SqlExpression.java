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

/**
 * There are two approaches to follow with subclasses extending this one.
 * 
 * The first uses a creative inheritance model. Through polymorphism you still 
 * get access to the general properties of internal Foundation DB ValueNode objects 
 * while being able to manipulate them in a more type specific manner.
 * This model makes sense for strictly relational expressions such as a table or column.
 * And you still have access to casting the general SqlExpression object 
 * into the more specific subclass when necessary.
 * 
 * The second simply wraps an internal Foundation DB object reference (e.g. a ValueNode).
 * This approach makes more sense for more complex, abstract expressions. 
 * Moreover, most interface extensions required of this class are usually just wrappers,
 * consequently clients usually wouldn't need to/nor should they see the
 * underlying structure of such expressions.
 * 
 * You can support both approaches with subclasses that extend this abstract class. 
 * This class handles the creation of the first object model internally. 
 * However, if the expression being wrapped is not the first model
 * then an instance of SqlExpressionUnknown is created.
 *
 */
public abstract class SqlExpression extends SqlNode{
	
	private ExpressionType type;
	
	/**
	 * Returns null for a null expression. The casts below rely on computeExpressionType having
	 * matched each case through its instanceof checks. Unknown and any unlisted type fall back to
	 * SqlExpressionUnknown.
	 */
	protected static SqlExpression createExpressionWrapper(
			SqlQueryParser parser, ValueNode expression) {
		
		SqlExpression sqlExpression = null;
		
		//Return a null object if expression is not defined
		if(expression != null) {
			
			// The constructor computes the same type again from the same node, so the wrapper's
			// getExpressionType() agrees with the branch chosen here.
			ExpressionType type = computeExpressionType(expression);
			switch(type) {
				case Column:
					sqlExpression = new SqlColumn(parser, (ColumnReference)expression);
					break;
				case IsNull:
				case Not:
					sqlExpression = new SqlExpressionUnary(parser, (UnaryOperatorNode)expression);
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
					sqlExpression = new SqlExpressionBinary(parser, (BinaryOperatorNode)expression);
					break;
				case In:
			    case NotIn:
			    case Exists:
			    case NotExists:
			    	sqlExpression = new SqlExpressionSubquery(parser, (SubqueryNode)expression);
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
			}
		}
		
		return sqlExpression;
	}
	
	/**
	 * The instanceof checks are tried in order. A node matching none of them, a binary operator id
	 * not listed, or an unlisted subquery type all give Unknown.
	 */
	protected static ExpressionType computeExpressionType(ValueNode expression) {
		
		ExpressionType type = ExpressionType.Unknown;
		
		if(expression instanceof ColumnReference) {
				type = ExpressionType.Column;
		}
		else if(expression instanceof IsNullNode) {
				type = ExpressionType.IsNull;
		}
		else if(expression instanceof NotNode) {
				type = ExpressionType.Not;
		}
		else if(expression instanceof BinaryOperatorNode) {
			// parser node type ids of the binary operators
			int nodeType = expression.getNodeType();
			// Any other id leaves the type Unknown, even though the node is a BinaryOperatorNode.
			switch(nodeType) {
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
	    		}
		}
		else if(expression instanceof SubqueryNode) {
			SubqueryNode sqNode = (SubqueryNode)expression;
			// Only IN, NOT IN, EXISTS and NOT EXISTS subqueries get a specific type. Every other
			// subquery type is Unknown.
			switch(sqNode.getSubqueryType()) {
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
		}
		else if(expression instanceof BooleanConstantNode) {
			type = ExpressionType.Boolean;
		}
		else if(expression instanceof CharConstantNode) {
			type = ExpressionType.String;
		}
		else if(expression instanceof UntypedNullConstantNode) {
			type = ExpressionType.Null;
		}
		else if(expression instanceof NumericConstantNode) {
			int nodeType = expression.getNodeType();
			switch(nodeType) {
				// parser node type ids of the floating point and decimal constants
				case 67:
				case 68:
				case 69:
					type = ExpressionType.Double;		
					break;
	    		default:
	    			type = ExpressionType.Long; //All other numeric constants.
			}
		}
		else if(expression instanceof UnaryDateTimestampOperatorNode) {
			DataTypeDescriptor typeDesc = expression.getType();
			// Date, time and timestamp are told apart by the JDBC type of the node's result. Any
			// other JDBC type is Unknown.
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
		}
		else {
			type = ExpressionType.Unknown;
		}
		
		return type;
	}
	
	/**
	 * 
	 * @param parser
	 * @param expression The expression node being wrapped.
	 */
	protected SqlExpression(SqlQueryParser parser, ValueNode expression) {
		
		super(parser, expression);
		
		// The type is fixed here. Later changes to the node, such as SqlColumn.setTable, do not
		// recompute it.
		ExpressionType expType = computeExpressionType(expression);
		setExpressionType(expType);
	}
	
	private void setExpressionType(ExpressionType type) {
		this.type = type;
	}
	
	public ExpressionType getExpressionType() {
		return this.type;
	}
	
	protected ValueNode getExpression() {
		return (ValueNode)getNode();
	}
	
	//Interface Extensions    
	@Override
	public boolean equals(Object object) {
		
		boolean isEqual = false;
		// Only the expression type is compared here, so any two columns are equal at this level.
		// Subclasses narrow this with their own checks.
		if(object instanceof SqlExpression) {
			SqlExpression that = (SqlExpression)object;
			isEqual = (this.getExpressionType() == that.getExpressionType());
		}
		return isEqual;
	}
	
	public abstract boolean contains(SqlExpression thatExpression);
	
	@Override
	public String toString() {
		return getExpression().toString();
	}
	
	/**
	 * Unknown is the starting value in computeExpressionType and the fallback for every unmatched
	 * node.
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
}
