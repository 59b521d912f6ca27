/*
 * Wraps a parser unary operator node, such as IS NULL or NOT, as a model expression. It either
 * adopts a node that was already parsed or builds one around an existing expression's parser node.
 * The operand is wrapped through SqlExpression.createExpressionWrapper the first time it is
 * requested, and then cached in a field. Equality extends the base check with operand equality.
 * Containment first compares the whole expression, then searches recursively into the operand.
 */
package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.IsNullNode;
import com.foundationdb.sql.parser.NotNode;
import com.foundationdb.sql.parser.UnaryOperatorNode;
import com.foundationdb.sql.parser.ValueNode;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

public class SqlExpressionUnary extends SqlExpression {
    private SqlExpression sqlExpression = null;
    
    protected SqlExpressionUnary(SqlQueryParser parser, UnaryOperatorNode expression) {
        super(parser, expression);
    }
    
    public SqlExpressionUnary(SqlQueryParser parser, SqlExpression containedExpression, ExpressionType type) throws SqlParseException {
        super(parser, createUnaryExpression(parser, containedExpression, type));
    }
    
    /**
     * Only IsNull and Not build a node; any other type returns null to the base constructor. The
     * contained expression's existing parser node becomes the operand directly. Exceptions from
     * creating or initialising the node are rethrown as SqlParseException with the underlying
     * cause.
     */
    private static ValueNode createUnaryExpression(final SqlQueryParser parser, final SqlExpression contained,
        final ExpressionType type )
        throws SqlParseException {
        Object o = null;
        try {
            switch (type) {
                case IsNull:
                    // 25 is the parser's node type for an IS NULL node
                    IsNullNode nullNode = (IsNullNode) (Object) parser.createNode( 25 );
                    nullNode.init(contained.getExpression());
                    o = nullNode;
                    break;
                case Not:
                    // 26 is the parser's node type for a NOT node
                    NotNode notNode = (NotNode) (Object) parser.createNode( 26 );
                    notNode.init(contained.getExpression());
                    o = notNode;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            final Throwable cause = (e.getCause() == null) ? e : e.getCause();
            final SqlParseException spe = new SqlParseException( "AddQuery_CatchExceptionWhenValidateSql", //$NON-NLS-1$
                cause, e.getClass().getName(), cause.getMessage() );
            throw spe;
        }
        return (ValueNode) o;
    }

    protected UnaryOperatorNode getUnaryNode() {
        return (UnaryOperatorNode) getExpression();
    }
    
    /**
     * Returns null when the node has no operand. Once a wrapper is cached it is returned on every
     * later call, even if the node's operand changes afterwards.
     */
    public SqlExpression getContainedExpression() {
        if ( sqlExpression == null ) {
            UnaryOperatorNode expression = getUnaryNode();
            ValueNode containedExpression = null;
            
            containedExpression = expression.getOperand();
            if ( containedExpression != null ) {
                sqlExpression = SqlExpression.createExpressionWrapper(getParser(), containedExpression);
            }
        }
        return sqlExpression;
    }
    
    @Override
    public boolean equals( final Object object ) {
        boolean isEqual = super.equals( object );

        if ( isEqual && object instanceof SqlExpressionUnary ) {
            final SqlExpressionUnary that = (SqlExpressionUnary) object;
            
            // Once the base check passes, the result rests entirely on the operand wrappers. The
            // comparison is delegated to the operand wrapper's own equals.
            isEqual = getContainedExpression().equals(that.getContainedExpression());
        }

        return isEqual;
    }
    
    @Override
    public boolean contains( final SqlExpression thatExpression ) {
        boolean contains = equals( thatExpression );

        if (!contains) {
            // Searching the operand lets containment descend one unary level per call. For
            // example, NOT (a IS NULL) reports that it contains a IS NULL, and also anything that
            // a IS NULL itself contains.
            contains = getContainedExpression().contains(thatExpression);
        }
        
        return contains;
    }
}
