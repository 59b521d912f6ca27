/*
 * Wraps a parser subquery node as a model expression. It either adopts a node that was already
 * parsed or builds a new IN, NOT IN, EXISTS or NOT EXISTS node around an existing select. The
 * wrapper for the contained select is built from the node's result set the first time it is asked
 * for, and then cached in a field. setContainedSelect replaces both that cached wrapper and the
 * node's result set, so the two stay in step. Equality adds a comparison of the contained selects
 * to the base check, and containment reduces to equality.
 */
package com.ibm.team.integration.reporting.model.sqlparser;

import com.foundationdb.sql.parser.ResultSetNode;
import com.foundationdb.sql.parser.SelectNode;
import com.foundationdb.sql.parser.SubqueryNode;
import com.foundationdb.sql.parser.SubqueryNode.SubqueryType;
import com.foundationdb.sql.parser.ValueNode;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;

public class SqlExpressionSubquery extends SqlExpression {
    private SqlSelect sqlSelect = null;
    
    protected SqlExpressionSubquery(SqlQueryParser parser, SubqueryNode expression) {
        super(parser, expression);
    }
    
    public SqlExpressionSubquery(SqlQueryParser parser, SqlSelect containedSelect, ExpressionType type) throws SqlParseException {
        super(parser, createSubqueryExpression(parser, containedSelect, type));
    }
    
    /**
     * Only the four subquery types build a node; any other type leaves the result null, and that
     * null is passed to the base constructor. Any exception from creating or initialising the node
     * is rethrown as SqlParseException. It carries the exception's cause, or the exception itself
     * when there is no cause.
     */
    private static ValueNode createSubqueryExpression(final SqlQueryParser parser, final SqlSelect contained,
        final ExpressionType type )
        throws SqlParseException {
        ValueNode expression = null;
        try {
            switch (type) {
                case In:
                case NotIn:
                case Exists:
                case NotExists:
                    // 93 is the parser's node type for a subquery node
                    SubqueryNode sqNode = (SubqueryNode) parser.createNode( 93 );
                    sqNode.init(contained.getSelectNode(),
                            getSubqueryType( type ), null, null, null, null);
                     expression = sqNode;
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
        return expression;
    }

    /**
     * Maps the model's expression type to the parser's subquery kind. Types other than the four
     * listed fall back to EXPRESSION, although createSubqueryExpression only calls this for those
     * four.
     */
    private static SubqueryType getSubqueryType( final ExpressionType type ) {
        SubqueryType sqType = SubqueryType.EXPRESSION;
        switch (type)
        {
            case In:
              sqType = SubqueryType.IN; 
              break;
            case NotIn:
                sqType = SubqueryType.NOT_IN;
              break;
            case Exists:
                sqType = SubqueryType.EXISTS;
              break;
            case NotExists:
                sqType =  SubqueryType.NOT_EXISTS;
              break;
            default:
                sqType = SubqueryType.EXPRESSION; 
              break;
        }
        return sqType;
    }

    protected SubqueryNode getSubqueryNode() {
        return (SubqueryNode) getExpression();
    }
    
    /**
     * Wraps the node's result set on first use. If the result set is not a SelectNode, including
     * when it is null, this returns null and caches nothing, so the check runs again on every
     * call.
     */
    public SqlSelect getContainedSelect() {
        if ( sqlSelect == null ) {
            SubqueryNode sqNode = getSubqueryNode();
            ResultSetNode containedResultSet = null;
            
            containedResultSet = sqNode.getResultSet();
            if ( containedResultSet instanceof SelectNode ) {
                SelectNode containedSelect = (SelectNode) containedResultSet;
                sqlSelect = new SqlSelect(getParser(), containedSelect);
            }
        }
        return sqlSelect;
    }
    
    /**
     * Passing null clears both the cached wrapper and the node's result set. Because the field is
     * set directly, a later getContainedSelect returns newSelect itself rather than building a new
     * wrapper from the node.
     */
    public void setContainedSelect(SqlSelect newSelect) {
        sqlSelect = newSelect;
        
        SelectNode select = (newSelect == null) ? null : newSelect.getSelectNode();
        SubqueryNode sqNode = getSubqueryNode();
        
        sqNode.setResultSet(select);
    }
    
    @Override
    public boolean equals( final Object object ) {
        boolean isEqual = super.equals( object );

        if ( isEqual && object instanceof SqlExpressionSubquery ) {
            final SqlExpressionSubquery that = (SqlExpressionSubquery) object;
            SqlSelect thisSelect = getContainedSelect();
            // Compares the contained selects in a null-safe way. When neither side has a
            // SelectNode, the two count as equal as long as the base check passed.
            isEqual = (thisSelect == null) ? that.getContainedSelect() == null : thisSelect.equals(that.getContainedSelect());
        }

        return isEqual;
    }
    
    @Override
    public boolean contains( final SqlExpression thatExpression ) {
        // Containment is plain equality here, so a subquery never reports that it contains the
        // expressions inside its select.
        boolean contains = equals( thatExpression );

        return contains;
    }
}
