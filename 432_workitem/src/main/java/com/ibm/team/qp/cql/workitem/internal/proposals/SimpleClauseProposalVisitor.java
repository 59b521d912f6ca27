/*
 * Dispatches a simple clause to the visitor for whichever clause kind it holds, after marking a
 * leading NOT as visited. Each clause kind gets a new visitor that shares the same context. When
 * no clause is present yet, short and attribute proposals are both gathered from empty placeholder
 * contexts.
 */
package com.ibm.team.qp.cql.workitem.internal.proposals;

import com.ibm.team.qp.cql.internal.generated.CqlParser;

import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Populates simpleClause completion proposals
 */
public class SimpleClauseProposalVisitor extends BaseProposalsVisitor {
    public SimpleClauseProposalVisitor(ProposalsContext context) {
        super(context);
    }

    @Override
    public Boolean visitSimpleClause(CqlParser.SimpleClauseContext ctx) {
        // NOT is recorded before the clause is dispatched, so it counts as consumed even if the
        // clause itself is incomplete.
        if (ctx.NOT() != null) {
            visitTerminal(ctx.NOT());
        }
        if (ctx.shortClause() != null) {
            return visitShortClause(ctx.shortClause());
        }
        if (ctx.attributeClause() != null) {
            return visitAttributeClause(ctx.attributeClause());
        }
        if (ctx.fullTextClause() != null) {
            return visitFullTextClause(ctx.fullTextClause());
        }
        //no clause yet: offer both short and attribute clause proposals on empty placeholder contexts
        visitShortClause(new CqlParser.ShortClauseContext(ctx, 6));
        // Both placeholder visits run for their side effects on the shared groups. Their results
        // are ignored, and FALSE is returned.
        visitAttributeClause(new CqlParser.AttributeClauseContext(ctx, 4));
        return Boolean.FALSE;

    }

    @Override
    public Boolean visitAttributeClause(CqlParser.AttributeClauseContext ctx) {
        return new AttributeClauseProposalVisitor(fContext).visit(ctx);
    }

    @Override
    public Boolean visitShortClause(CqlParser.ShortClauseContext ctx) {
        return new ShortClauseProposalVisitor(fContext).visit(ctx);
    }

    @Override
    public Boolean visitFullTextClause(CqlParser.FullTextClauseContext ctx) {
        // When the full-text visitor accepts the text, operator proposals are offered on a
        // placeholder operation. That operation is nested in a placeholder attribute clause that
        // shares the full-text clause's parent.
        if (new FullTextClauseProposalVisitor(fContext).visit(ctx)) {
            new OperatorsProposalsVisitor(fContext).visitOperation(new CqlParser.OperationContext(new CqlParser.AttributeClauseContext(ctx.getParent(),
                    4), 9));
            visited(ctx);
            return true;
        }
        // Otherwise the text is treated as the start of an attribute clause under the same parent.
        return visitAttributeClause(new CqlParser.AttributeClauseContext(ctx.getParent(), 4));
    }

    @Override
    public Boolean visitTerminal(TerminalNode notTerminal) {
        visited(notTerminal);
        return Boolean.TRUE;
    }

}
