package com.ibm.team.qp.cql.workitem.internal.visitors.common;

import com.ibm.team.qp.cql.CqlVisitor;
import com.ibm.team.qp.cql.internal.generated.CqlParser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.RuleNode;

/**
 * This visitor checks if the current query contains just one reserved term by visitng the full text clause child. 
 * 
 */
public class ReservedTermVisitor extends CqlVisitor<Boolean> {

    private final String fInput;

    
    /**
     * Constructs an instance using the given input
     * 
     * @param input
     *            the reserved term text as defined in the CQL query
     */
    public ReservedTermVisitor(String input) {
        super();
        // fInput must not be null because visitFullTextClause calls equals on it.
        fInput = input;
    }

    /*
     * (non-Javadoc)
     * @see org.antlr.v4.runtime.tree.AbstractParseTreeVisitor#defaultResult()
     */
    @Override
    protected Boolean defaultResult() {
        // A tree with no full text clause gives TRUE. The result only becomes FALSE when a visited
        // full text clause equals the input.
        return Boolean.TRUE;
    }

    /*
     * (non-Javadoc)
     * @see org.antlr.v4.runtime.tree.AbstractParseTreeVisitor#aggregateResult(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    protected Boolean aggregateResult(Boolean aggregate, Boolean nextResult) {
        // Results are combined with AND, so one FALSE child makes its parent FALSE.
        return aggregate && nextResult ? Boolean.TRUE : Boolean.FALSE;
    }

    /*
     * (non-Javadoc)
     * @see org.antlr.v4.runtime.tree.AbstractParseTreeVisitor#shouldVisitNextChild(org.antlr.v4.runtime.tree.RuleNode,
     * java.lang.Object)
     */
    @Override
    protected boolean shouldVisitNextChild(@NotNull RuleNode node, Boolean currentResult) {
        // Siblings are skipped once the result is FALSE, so the first match ends the walk.
        return currentResult;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.qp.cql.CqlVisitor#visitFullTextClause(com.ibm.team.qp.cql.internal.generated.CqlParser.FullTextClauseContext)
     */
    @Override
    public Boolean visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        // The comparison is exact and case sensitive. getText joins the token texts without the
        // whitespace between them.
        return !fInput.equals(ctx.getText()) ? Boolean.TRUE : Boolean.FALSE;
    }

}
